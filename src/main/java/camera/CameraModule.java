/*
 * Declares a camera module's lifecycle: start with a context, stop, attach and detach output
 * surfaces by SurfaceId, and read or replace CameraParams. CameraError reports the module's state,
 * and each constant carries a fixed user-facing German message.
 */
package camera;

import android.content.Context;
import android.view.Surface;

import com.serenegiant.usb.CameraParams;

public abstract class CameraModule {
    public enum CameraError {
        ERROR_INVALID_APPLICATION_CONTEXT("App Fehler: Modul nicht initialisiert"),
        ERROR_ALREADY_ACTIVE("App Fehler: Modul bereits gestartet"),
        ERROR_CAMERA_NOT_CONNECTED("Verbindung zur Kamera unterbrochen. Anschluss prüfen, Stromversorgung prüfen."),
        ERROR_NO_PERMISSION("Berechtigung fehlt. Kamera trennen, neu verbinden. Checkbox \"Standardmäßig...\" setzen und OK betätigen"),
        ERROR_CAMERA_DISCONNECTED("Verbindung zur Kamera wurde getrennt. Anschluss prüfen, Stromversorgung prüfen."),
        /**
         * CameraSurfaceManager.hideSurface compares the chassis error against this constant and
         * reports only errors other than it.
         */
        NO_ERROR("Kein Fehler.");

        private final String message;

        CameraError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract void start(Context context);

    public abstract CameraError getError();

    public abstract void stop();

    public abstract boolean addSurface(Surface surface, CameraControl.SurfaceId id);

    public abstract void removeSurface(CameraControl.SurfaceId id);

    public abstract CameraParams getCameraParams();

    public abstract void setCameraParams(CameraParams cameraParams);
}
