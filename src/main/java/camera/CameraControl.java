/*
 * Declares the camera control contract: setup with a context and a Jackson ObjectMapper, reset,
 * messages, per-surface enable queries and mode switches. It also defines enums naming the two
 * surfaces, the surface lifecycle events and the camera modes.
 */
package camera;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class CameraControl {
    public abstract void initialize(Context context, ObjectMapper objectMapper);
    public abstract void reset();
    public abstract void showMessage(String message);
    public abstract boolean isSurfaceEnabled(SurfaceId surfaceId);
    public abstract void setMode(CameraMode mode, boolean selected);

    /**
     * CameraSurfaceManager uses each constant's ordinal as its SparseArray key and turns keys back
     * into constants with values()[key], so reordering these constants changes that mapping.
     */
    public enum SurfaceId {
        SURFACE_TEST,
        SURFACE_DRIVER_FRAGMENT
    }

    public enum SurfaceEvent {
        SURFACE_CREATED,
        SURFACE_CHANGED,
        SURFACE_DESTROYED
    }

    public enum CameraMode {
        MODE_TEST,
        MODE_BEGIN_TOUR,
        MODE_EMERGENCY
    }
}
