/*
 * Compresses an image byte array by decoding it into an Android Bitmap and scaling it to the width
 * and height that the inherited resizeDimensions computes. It then redraws the image without
 * colour onto a white RGB_565 bitmap and PNG-encodes the result. Input that cannot be decoded ends
 * the IMAGE_COMPRESSION profiler measurement with an error, is logged, and is thrown as an
 * MposRuntimeException.
 */
package io.mpos.android.core.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helper class to compress images by resizing, greyscaling and PNG-encoding them
 */
public final class AndroidImageHelper extends AbstractImageHelper {

    private static final String TAG = "AndroidImageHelper";
    /**
     * PNG is lossless, so Android ignores the quality value of 90 passed to compress below.
     */
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    public AndroidImageHelper(final Profiler profiler) {
        super(TAG, profiler);
    }

    @Override
    public final byte[] internalCompressImage(byte[] bytes) {
        // Decode the image bytes
        final Bitmap uncompressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // BitmapFactory.decodeByteArray returns null when the bytes are not a format it can
        // decode. The profiler measurement is ended with the error before the exception leaves the
        // method.
        if (uncompressed == null) {
            profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION,
                    String.format(
                    "Converting image byte[](%d B) to Bitmap failed! "
                            + "Provided image might have a different format than JPEG/PNG",
                    bytes.length
            ));
            Log.e(TAG, String.format(
                    "Converting image byte[](%d B) to Bitmap failed! "
                            + "Provided image might have a different format than JPEG/PNG",
                    bytes.length
            ));
            throw new MposRuntimeException(new DefaultMposError(
                    ErrorType.TRANSACTION_ACTION_ERROR,
                    "Error while converting byte[] to Bitmap!"
            ));
        }
        // resize the image
        final double originalHeight = uncompressed.getHeight();
        final double originalWidth = uncompressed.getWidth();

        Log.i(TAG, String.format("Resizing BufferedImage from %f X %f started", originalWidth, originalHeight));
        final ResizedDimensions dimensions = resizeDimensions(originalWidth,originalHeight);
        // The casts truncate fractional dimensions, so a computed width of 199.7 becomes 199
        // pixels.
        final int width = (int)dimensions.getWidth();
        final int height = (int)dimensions.getHeight();
        // Passing false turns off bilinear filtering, so the image is scaled by nearest-neighbour
        // sampling.
        final Bitmap resized = Bitmap.createScaledBitmap(uncompressed, width, height, false);

        Log.i(TAG, String.format("Resizing BufferedImage to %d X %d successful", width, height));

        // create bitmap image
        Log.i(TAG, "Starting to greyscale Bitmap");
        // RGB_565 has no alpha channel. The white fill below means transparent source pixels come
        // out white after drawing.
        final Bitmap greyscale = Bitmap.createBitmap(resized.getWidth(), resized.getHeight(), Bitmap.Config.RGB_565);
        final Canvas c = new Canvas(greyscale);
        final ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 makes the colour filter map each pixel to its luminance, giving a
        // greyscale image.
        cm.setSaturation(0);
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawColor(Color.WHITE);
        c.drawBitmap(resized, 0, 0, paint);
        Log.i(TAG, "Greyscaling Bitmap successful");

        // push bitmap into byte array
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        greyscale.compress(compressFormat, 90, baos);
        final byte[] byteArray = baos.toByteArray();
        // The bytes are copied out before the stream is closed. A close failure is only logged,
        // and the copied array is still returned.
        try {
            baos.close();
        } catch(IOException e)
        {
            Log.w(TAG, "Error closing output stream");
        }
        return byteArray;
    }

}
