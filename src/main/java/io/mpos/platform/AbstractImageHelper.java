/*
 * Compresses an image byte array through a step that subclasses supply, then checks that the
 * result will fit an upload limit once it is base64 encoded. compressImage drives the sequence.
 * startCompression logs, opens a profiler measurement and rejects null input.
 * internalCompressImage does the subclass work. stopCompression closes the measurement with the
 * sizes and elapsed milliseconds, and then the base64 estimate is checked. Each failure goes
 * through logErrorAndFail, which ends the measurement with an error and throws
 * MposRuntimeException carrying TRANSACTION_ACTION_ERROR.
 */
package io.mpos.platform;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

public abstract class AbstractImageHelper {

    protected static final String RESIZING_START_LOG =
            "Resizing BufferedImage from %f X %f started";
    protected static final String RESIZING_STOP_LOG =
            "Resizing BufferedImage to %d X %d successful";
    protected static final String ERROR_CLOSING_OUTPUTSTREAM =
            "Error closing output stream";

    private static final int HIGHEST_DIMENSION = 960;  //max dimension

    private final static String NO_IMAGE_ERROR =
            "The provided image is null";

    private final static String BASE64_TOO_BIG_ERROR =
            "The provided image is too big. Its base64 encoding is higher than 1.5 MB";
    private static final String COMPRESSING_MESSAGE_LOG =
            "Compressing image";

    private static final int BASE64_HEADER_LENGTH = 814; // we need to consider the headers
    private static final double BASE64_FACTOR = 1.37; // the base64 conversion will
                                                      // result in about 1.37 times the bytes of the original image
    private final static int MAXIMUM_BASE64_LENGTH = 1536 * 1024; // 1.5 MB
    private static final String SUCCESSFUL_COMPRESSION_LOG_MESSAGE =
            "Compression finished: initial size %d B, final size %d B, compression time %d ms";

    private final String TAG;

    /**
     * Estimates the encoded size instead of encoding the image. With the limit at 1,572,864, an
     * output of 1,147,481 bytes estimates to about 1,572,863 and passes, while 1,147,482 bytes
     * estimates to about 1,572,864.3 and throws.
     */
    private void failIfBase64ForImageSurpassesLimit(long length) {

        double totalTheoreticalLength = BASE64_FACTOR * length + BASE64_HEADER_LENGTH;

        if (totalTheoreticalLength > MAXIMUM_BASE64_LENGTH) {
            logErrorAndFail(BASE64_TOO_BIG_ERROR);
        }

    }

    /**
     * This method never returns normally, and no caller here uses the byte[] return type. Ending
     * the measurement with an error before throwing means the measurement begun in
     * startCompression is also closed on the failure path.
     */
    private byte[] logErrorAndFail(String message) {
        Log.e(TAG, message);
        profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION, message);

        throw new MposRuntimeException(
                new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, message));
    }

    protected final Profiler profiler;

    public AbstractImageHelper(final String TAG, final Profiler profiler) {
        this.TAG = TAG;
        this.profiler = profiler;
    }

    /**
     * The measurement is begun before the null check, so the null path has an open measurement for
     * logErrorAndFail to end.
     */
    private void startCompression(final byte[] input) {

        Log.i(TAG, COMPRESSING_MESSAGE_LOG);
        profiler.beginMeasurement(Profiler.Category.IMAGE_COMPRESSION, COMPRESSING_MESSAGE_LOG);

        if (input == null) {
            logErrorAndFail(NO_IMAGE_ERROR);
        }

    }

    private void stopCompression(long initialSize, long finalSize, double startTime,
                                 double endTime) {

        // Dividing the elapsed nanoseconds by 1e6 and truncating gives milliseconds; for example,
        // 25,400,000 ns becomes 25 ms.
        profiler.endMeasurement(Profiler.Category.IMAGE_COMPRESSION,
                String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE,
                        initialSize, finalSize, (long) ((endTime - startTime) / 1.0e6)));

        Log.i(TAG, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE,
                initialSize, finalSize, (long) ((endTime - startTime) / 1.0e6)));

    }

    public byte[] compressImage(final byte[] input) {

        startCompression(input);

        double startTime = System.nanoTime();
        byte[] outputImage = internalCompressImage(input);
        double endTime = System.nanoTime();

        // input cannot be null here, because startCompression has already thrown on null.
        stopCompression(input.length, outputImage.length, startTime, endTime);

        // The size check comes after stopCompression, so an oversized result is first logged as a
        // finished compression and only then rejected by the exception.
        failIfBase64ForImageSurpassesLimit(outputImage.length);

        return outputImage;
    }

    protected abstract byte[] internalCompressImage(final byte[] input);

    /**
     * Scales the image so its longer side becomes 960, keeping the aspect ratio and truncating the
     * other side to a whole number. Images whose sides are already at most 960 are returned
     * unchanged and are never enlarged. For example, 1920 x 1080 becomes 960 x 540, and 1000 x
     * 3000 becomes 320 x 960. A square 2000 x 2000 takes the else branch and becomes 960 x 960.
     */
    protected ResizedDimensions resizeDimensions(final double sourceWidth, final double sourceHeight) {

        double aspectRatio = sourceWidth / sourceHeight;
        double maxDimension = (double) Math.max(sourceWidth, sourceHeight);

        if (maxDimension > (double) HIGHEST_DIMENSION) {

            double finalWidth = HIGHEST_DIMENSION;
            double finalHeight = HIGHEST_DIMENSION;

            if (sourceWidth > sourceHeight) {
                finalWidth = HIGHEST_DIMENSION;
                finalHeight = (int) (finalWidth / aspectRatio);
            } else {
                finalHeight = HIGHEST_DIMENSION;
                finalWidth = (int) (finalHeight * aspectRatio);
            }

            return new ResizedDimensions(finalWidth, finalHeight);

        } else {
            return new ResizedDimensions(sourceWidth, sourceHeight);
        }

    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing helper. It holds the
     * width and height that resizeDimensions produces.
     */
    public class ResizedDimensions {

        private double width;
        private double height;

        public ResizedDimensions(double width, double height) {

            this.width = width;
            this.height = height;
        }

        public double getHeight() {
            return this.height;
        }

        public double getWidth() {
            return this.width;
        }

    }

}
