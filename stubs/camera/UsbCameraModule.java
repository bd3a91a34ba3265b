// Stand-in (stubs/): the vehicle's USB (UVC) camera, a device; its library is not served by Maven Central.
package camera;

import android.content.Context;
import android.view.Surface;

import com.serenegiant.usb.CameraParams;

import java.util.EnumMap;
import java.util.Map;

/**
 * STAND-IN (stubs/, not product code): the vehicle's USB (UVC) camera as the app's camera module.
 * It starts and stops, reports NO_ERROR while started and "not connected" otherwise, keeps the
 * picture settings it is given and accepts and drops preview surfaces by id; no picture is taken.
 */
public class UsbCameraModule extends CameraModule {
    private final Map<CameraControl.SurfaceId, Surface> surfaces = new EnumMap<>(CameraControl.SurfaceId.class);
    private CameraParams params = new CameraParams();
    private boolean started;

    @Override
    public synchronized void start(Context context) {
        started = true;
    }

    @Override
    public synchronized CameraError getError() {
        return started ? CameraError.NO_ERROR : CameraError.ERROR_CAMERA_NOT_CONNECTED;
    }

    @Override
    public synchronized void stop() {
        started = false;
        surfaces.clear();
    }

    /** A preview needs a running camera: refused while stopped. */
    @Override
    public synchronized boolean addSurface(Surface surface, CameraControl.SurfaceId id) {
        if (started)
            surfaces.put(id, surface);
        return started;
    }

    @Override
    public synchronized void removeSurface(CameraControl.SurfaceId id) {
        surfaces.remove(id);
    }

    @Override
    public synchronized CameraParams getCameraParams() {
        return params;
    }

    /** Keeps a copy: later changes to the caller's object reach the camera only when set again. */
    @Override
    public synchronized void setCameraParams(CameraParams cameraParams) {
        CameraParams copy = new CameraParams();
        copy.setBrightness(cameraParams.getBrightness());
        copy.setContrast(cameraParams.getContrast());
        copy.setGain(cameraParams.getGain());
        copy.setLowlightComp(cameraParams.isLowlightComp());
        copy.setBacklightComp(cameraParams.getBacklightComp());
        params = copy;
    }
}
