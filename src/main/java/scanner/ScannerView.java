/*
 * Shows the back camera's preview on a child SurfaceView and decodes it one frame at a time.
 * startCamera opens the camera and surfaceCreated marks the surface ready, in either order;
 * whichever comes last starts the preview. Each frame comes through a one-shot callback, is
 * decoded on a single background thread, and the outcome is posted back to the main thread. A miss
 * asks for the next frame, a hit stops the preview. The camera, surfaceReady and previewing fields
 * together decide when a preview may start and whether a decoded result still counts.
 */
package scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Barcode scanner view: shows the preview of the back camera and decodes its frames (ZXing) until
 * a code is found, which goes to the ResultHandler on the main thread. The preview then stops;
 * startCamera starts a new scan.
 */
@SuppressWarnings("deprecation")
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    public interface ResultHandler
    {
        void handleResult(Result rawResult);
    }

    private static final String TAG = "ScannerView";

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Used only on the decoder thread. */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decoder;
    private ResultHandler resultHandler;
    private Camera camera;
    /**
     * -1 means no camera chosen yet; displayOrientation relies on startCamera having set a real
     * index first.
     */
    private int cameraId = -1;
    private boolean surfaceReady;
    /**
     * Guards against starting the preview twice and lets onDecoded drop results that arrive after
     * the preview stopped.
     */
    private boolean previewing;

    public ScannerView(Context context)
    {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler)
    {
        this.resultHandler = resultHandler;
    }

    /**
     * Opens the back camera; the preview starts as soon as the surface exists.
     */
    public void startCamera()
    {
        // A camera that is already open is reused, so calling startCamera again after a result
        // only restarts the preview.
        if (camera == null) {
            cameraId = findBackCamera();
            if (cameraId < 0) {
                Log.w(TAG, "startCamera: no back camera");
                return;
            }
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "startCamera: camera not available", e);
                return;
            }
        }
        // Created lazily because stopCamera shuts the executor down and clears it; the next start
        // needs a fresh one.
        if (decoder == null) decoder = Executors.newSingleThreadExecutor();
        startPreview();
    }

    /**
     * Stops preview and decoding and releases the camera.
     */
    public void stopCamera()
    {
        releaseCamera();
        if (decoder != null) {
            decoder.shutdownNow();
            decoder = null;
        }
    }

    /**
     * Gives the camera back to the system; startCamera opens it again.
     */
    public void releaseCamera()
    {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private static int findBackCamera()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first back-facing camera in index order is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i;
        }
        return -1;
    }

    /**
     * Degrees to turn the preview so that it stands upright on the display.
     */
    private int displayOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // The +360 keeps the value non-negative before the modulo. Example: sensor orientation 90
        // with display rotation 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview()
    {
        // Called from both startCamera and surfaceCreated; it returns quietly until both the
        // camera and the surface exist.
        if (camera == null || !surfaceReady || previewing) return;
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it; otherwise the parameters stay
            // as they are.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            // If any earlier step throws, previewing stays false, so a later surfaceCreated or
            // startCamera can try again.
            previewing = true;
            // One-shot delivery means at most one frame is in flight; the next is only requested
            // after this one has been decoded.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void stopPreview()
    {
        if (camera != null && previewing) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame after
            // the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
        previewing = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera)
    {
        // The field is read once, so the null check and execute use the same executor even if
        // stopCamera clears the field.
        final ExecutorService executor = decoder;
        if (data == null || camera == null || executor == null) return;
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        executor.execute(() -> decode(data, width, height));
    }

    /**
     * Runs on the decoder thread: the preview frames are NV21, whose first width*height bytes are
     * the luminance the reader needs.
     */
    private void decode(byte[] data, int width, int height)
    {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // The reader is reset after every attempt, hit or miss, so nothing from one frame
            // carries into the next.
            reader.reset();
        }
        final Result found = result;
        // A miss is posted too (as null), because only onDecoded, on the main thread, asks for the
        // next frame.
        mainHandler.post(() -> onDecoded(found));
    }

    private void onDecoded(Result result)
    {
        // Results that arrive after stopPreview or releaseCamera are dropped here.
        if (camera == null || !previewing) return;
        if (result == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        stopPreview();
        if (resultHandler != null) resultHandler.handleResult(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // size or rotation changed: the preview starts again with the new orientation
        if (previewing) {
            // stopPreview clears previewing, so startPreview passes its guard and works out the
            // orientation again.
            stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared first, so a later startCamera waits for a new surface before it starts the
        // preview.
        surfaceReady = false;
        stopPreview();
    }
}
