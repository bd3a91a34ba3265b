/*
 * Turns raw image bytes into a smaller greyscale PNG using Android bitmap APIs.
 * internalCompressImage decodes the bytes and scales them to the size returned by the inherited
 * resizeDimensions. It then paints them through a zero-saturation filter onto a white RGB_565
 * canvas and encodes the result. Bytes that do not decode end the profiler measurement with an
 * error and throw MposRuntimeException. byteArrayFromBitmap is a separate static PNG encoder for a
 * bitmap supplied by the caller.
 */
package io.mpos.android.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AndroidImageHelper extends AbstractImageHelper {

	private static final Profiler profiler = Profiler.getInstance();
	private static final String TAG = "AndroidImageHelper";
	private static final Bitmap.CompressFormat FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * Quality value passed to Bitmap.compress; PNG is lossless, so Android ignores it for the PNG
	 * output used here.
	 */
	private static final int COMPRESSION_RATE = 90;

	private static final String LOADING_ERROR_MESSAGE = "Error while converting byte[] to Bitmap!";
	private static final String UNKNOWN_FORMAT_LOG_MESSAGE = "Converting image byte[](%d B) to Bitmap failed! Provided image might have a different format than JPEG/PNG";

	public AndroidImageHelper() {
		super(TAG);
	}

	@Override
	protected byte[] internalCompressImage(byte[] imageBytes) {
		// BitmapFactory returns null rather than throwing when the bytes are not a decodable
		// image, which selects the error branch.
		Bitmap cutBitmap = BitmapFactory.decodeByteArray(
				imageBytes, 0, imageBytes.length);
		
		if (cutBitmap != null) {
			Bitmap resizedBitmap = resize(cutBitmap);

			Bitmap greyBitmap = greyscale(resizedBitmap);
			return compressWithFormatAndCompression(greyBitmap, FORMAT,
					COMPRESSION_RATE);
		} else {
			logUnknownFormatError(imageBytes);
			throw new MposRuntimeException(new DefaultMposError(
					ErrorType.TRANSACTION_ACTION_ERROR, LOADING_ERROR_MESSAGE));
		}
	}

	private Bitmap resize(Bitmap bitmap) {
		double originalHeight = bitmap.getHeight();
		double originalWidth = bitmap.getWidth();
		Log.i(TAG,
				String.format("Resizing BufferedImage from %f X %f started",
						originalWidth, originalHeight));

		ResizedDimensions dimensions = resizeDimensions(originalWidth,
				originalHeight);
		// The doubles are truncated, not rounded; for example, a width of 383.9 becomes 383
		// pixels.
		int newWidth = (int) dimensions.getWidth();
		int newHeight = (int) dimensions.getHeight();
		// With filter set to false, scaling samples the nearest pixels without smoothing.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
				newHeight, false);
		Log.i(TAG,
				String.format("Resizing BufferedImage to %d X %d successful",
						newWidth, newHeight));
		return newBitmap;
	}

	private Bitmap greyscale(Bitmap resizedBitmap) {
		Log.i(TAG, "Starting to greyscale Bitmap");
		// RGB_565 has no alpha channel, so the canvas is filled white first and any transparent
		// areas of the source end up white.
		Bitmap greyscaledBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(),
				resizedBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(greyscaledBitmap);
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 reduces each pixel to grey tones only.
		colorMatrix.setSaturation(0f);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(resizedBitmap, 0, 0, paint);

		Log.i(TAG, "Greyscaling Bitmap successful");
		return greyscaledBitmap;
	}

	private byte[] compressWithFormatAndCompression(Bitmap compressedBitmap,
			Bitmap.CompressFormat format, int compressionRate) {
		ByteArrayOutputStream utputStream = new ByteArrayOutputStream();

		compressedBitmap.compress(format, compressionRate, utputStream);
		
		byte[] outputBytes = utputStream.toByteArray();
		// The bytes have already been copied out; closing a ByteArrayOutputStream has no effect,
		// and any IOException is only logged.
		try {
			utputStream.close();
		} catch (IOException e) {
			Log.w(TAG, "Error closing output stream");
		}
		return outputBytes;
	}

	private void logUnknownFormatError(byte[] imageBytes) {
		String errorLog = String.format(UNKNOWN_FORMAT_LOG_MESSAGE,
				imageBytes.length);
		// Ends the IMAGE_COMPRESSION measurement with the error text; for example, a 2048-byte
		// input reports "(2048 B)".
		profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION,
				errorLog);
		Log.e(TAG, errorLog);
	}

	public static byte[] byteArrayFromBitmap(Bitmap imageBitmap) {
		byte[] outputBytes = null;
		// A null bitmap yields null rather than an empty array.
		if (imageBitmap != null) {
			ByteArrayOutputStream utputStream = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESSION_RATE,
					utputStream);
			outputBytes = utputStream.toByteArray();
			try {
				utputStream.close();
			} catch (IOException e) {
				Log.w(TAG, "Error closing output stream");
			}
		}
		return outputBytes;
	}
}
