/*
 * Tracks one SurfaceView per SurfaceId and hands each view's Surface to the TerminalService
 * supplied by the ServiceProvider. Whenever it changes a view's visibility, it tells the
 * VisibilityListener. A bind attaches a valid surface at once; otherwise it registers a one-shot
 * holder callback that attaches once the surface is created and, on failure, posts a hide to the
 * Handler. bindSurfaces, registerView and hideSurface do no binding or hiding until both an
 * activity and a service provider have been set. Test mode, changed only through setMode with
 * MODE_TEST, decides whether hideSurface shows chassis errors in a dialog.
 */
package camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import welvorix.sboxapp.PayManager;
import welvorix.sboxapp.TerminalService;

public class CameraSurfaceManager {

    public interface ServiceProvider {
        TerminalService getService();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(SurfaceView surfaceView, int visibility);
    }

    /**
     * Keys are SurfaceId ordinals, so key 0 holds the SURFACE_TEST view and key 1 the
     * SURFACE_DRIVER_FRAGMENT view.
     */
    private final SparseArray surfaceViews = new SparseArray<>();
    private VisibilityListener listener;
    private boolean testMode = false;

    // Attaches the surface to the service once it has been created.
    private class PendingSurfaceCallback implements SurfaceHolder.Callback {
        /**
         * bindSurface fills both fields right after construction and before adding the callback to
         * the holder.
         */
        CameraControl.SurfaceId surfaceId;
        SurfaceView surfaceView;

        private void hideAndNotify() {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onVisibilityChanged(surfaceView, View.INVISIBLE);
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Removing itself on the first event makes the callback one-shot, so later lifecycle
            // events never attach the surface a second time.
            holder.removeCallback(this);
            TerminalService service = serviceProvider != null ? serviceProvider.getService() : null;
            boolean addOk = service != null && service.attachSurface(holder.getSurface(), surfaceId);
            // The hide after a failed attach goes through the Handler; with no handler set, a
            // failed attach leaves the view visible.
            if (handler != null && surfaceView != null && !addOk) {
                handler.post(this::hideAndNotify);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // If the surface changes or is destroyed before surfaceCreated arrives, the callback
            // drops out without attaching.
            holder.removeCallback(this);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            holder.removeCallback(this);
        }
    }

    private FragmentActivity activity;
    private ServiceProvider serviceProvider;
    private Handler handler;
    /**
     * Builds a comma-separated list, starting fresh on null: appendMessage(appendMessage(null,
     * "a"), "b") gives "a, b".
     */
    private String appendMessage(String list, String msg) {
        if (list == null) {
            return msg;
        }
        return list + ", " + msg;
    }

    /**
     * Reconciles visibility with the service: a visible view the service does not report ready is
     * bound, and a ready view that is hidden is unbound. The other two combinations are left
     * alone.
     */
    private void updateSurfaceBinding(CameraControl.SurfaceId surfaceId) {
        SurfaceView surfaceView = (SurfaceView) surfaceViews.get(surfaceId.ordinal());
        if (surfaceView != null && serviceProvider != null) {
            boolean isVisible = surfaceView.getVisibility() == View.VISIBLE;
            boolean isBound = isSurfaceReady(surfaceId);
            if (isVisible && !isBound) {
                bindSurface(surfaceId, false);
            } else if (isBound && !isVisible) {
                bindSurface(surfaceId, true);
            }
        }
    }

    private void showErrorDialog(Activity activity, String errorMessage) {
        TextView messageText = new TextView(activity);
        messageText.setText(errorMessage);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("Fehler !!!")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(messageText)
            .setPositiveButton(android.R.string.ok, null)
            .create();
        PayManager.showDialog(dialog, activity);
    }

    /**
     * Readiness is the service's hasFeature for this id. It is false when there is no provider or
     * no service.
     */
    private boolean isSurfaceReady(CameraControl.SurfaceId surfaceId) {
        if (serviceProvider == null) {
            return false;
        }
        TerminalService service = serviceProvider.getService();
        return service != null && service.hasFeature(surfaceId);
    }

    private void reportError(Activity activity, String errorMessage) {
        // Outside test mode, errors are dropped without any dialog.
        if (testMode) {
            showErrorDialog(activity, errorMessage);
        }
    }

    /**
     * Returns null on success or a short reason string that bindSurfaces collects. serviceProvider
     * is used without a null check, and every caller in this class checks it first.
     */
    public String bindSurface(CameraControl.SurfaceId surfaceId, boolean bind) {
        Log.d("CameraSurfaceManager", String.format("bindCameraSurface: %s %b", surfaceId.name(), bind));
        SurfaceView surfaceView = (SurfaceView) surfaceViews.get(surfaceId.ordinal());
        if (surfaceView == null) {
            return "surfaceView null";
        }
        SurfaceHolder holder = surfaceView.getHolder();
        Surface surface = holder.getSurface();
        if (surface == null) {
            return "surface null";
        }
        TerminalService service = serviceProvider.getService();
        // With no service, the view is hidden whether a bind or an unbind was requested.
        if (service == null) {
            surfaceView.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onVisibilityChanged(surfaceView, View.INVISIBLE);
            }
            return "service not connected";
        }
        if (bind) {
            surfaceView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onVisibilityChanged(surfaceView, View.VISIBLE);
            }
            // An invalid surface is deferred to PendingSurfaceCallback, and this method still
            // returns null although nothing has been attached yet.
            if (surface.isValid()) {
                if (!service.attachSurface(surface, surfaceId)) {
                    surfaceView.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onVisibilityChanged(surfaceView, View.INVISIBLE);
                    }
                    return "service.addCameraSurface false";
                }
            } else {
                PendingSurfaceCallback callback = new PendingSurfaceCallback();
                callback.surfaceId = surfaceId;
                callback.surfaceView = surfaceView;
                holder.addCallback(callback);
            }
        } else {
            // Unbinding only calls setFeature on the service; the view is then hidden below.
            service.setFeature(surfaceId);
        }
        if (!bind) {
            surfaceView.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onVisibilityChanged(surfaceView, View.INVISIBLE);
            }
        }
        return null;
    }

    /**
     * The context argument only labels the log line.
     */
    public void bindSurfaces(boolean bind, String context) {
        Log.d("CameraSurfaceManager", "bindCameraSurfaces: " + bind + " calledFrom " + context);
        String errors = null;
        // The finally block also logs early exits: with no activity, it logs "bindCameraSurfaces
        // failed: fragmentActivity null".
        try {
            if (activity == null) {
                errors = appendMessage(null, "fragmentActivity null");
                return;
            }
            if (serviceProvider == null) {
                errors = appendMessage(null, "events not connected");
                return;
            }
            for (int i = 0; i < surfaceViews.size(); i++) {
                if ((SurfaceView) surfaceViews.valueAt(i) != null) {
                    int index = surfaceViews.keyAt(i);
                    // The SparseArray key is turned back into a SurfaceId through its ordinal.
                    String result = bindSurface(CameraControl.SurfaceId.values()[index], bind);
                    if (result != null) {
                        errors = appendMessage(errors, result);
                    }
                }
            }
        } finally {
            if (errors != null) {
                Log.w("CameraSurfaceManager", "bindCameraSurfaces failed: " + errors);
            }
        }
    }

    public void registerView(SurfaceView surfaceView, CameraControl.SurfaceId surfaceId) {
        Log.d("CameraSurfaceManager", "registerView: " + surfaceId);
        // The view is stored even when the activity or provider is missing, so a later
        // bindSurfaces or refreshAllSurfaces still finds it. Registering the same id again
        // replaces the earlier view.
        surfaceViews.put(surfaceId.ordinal(), surfaceView);
        if (activity == null) {
            return;
        }
        if (serviceProvider == null) {
            return;
        }
        bindSurface(surfaceId, true);
    }

    public void hideSurface(CameraControl.SurfaceId surfaceId) {
        if (activity == null) {
            Log.w("CameraSurfaceManager", "addCameraSurfaceFailed: fragmentActivity null");
            return;
        }
        if (serviceProvider == null) {
            Log.w("CameraSurfaceManager", "addCameraSurfaceFailed: events not connected");
            return;
        }
        TerminalService service = serviceProvider.getService();
        if (service != null) {
            // The chassis error is checked before hiding, but reportError shows it only in test
            // mode.
            CameraModule.CameraError error = service.getChassisError();
            if (error != CameraModule.CameraError.NO_ERROR) {
                reportError(activity, error.getMessage());
            }
        }
        SurfaceView surfaceView = (SurfaceView) surfaceViews.get(surfaceId.ordinal());
        if (surfaceView != null) {
            surfaceView.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onVisibilityChanged(surfaceView, View.INVISIBLE);
            }
        }
    }

    /**
     * Covers both declared SurfaceIds, so each registered view is reconciled with the service.
     */
    public void refreshAllSurfaces() {
        updateSurfaceBinding(CameraControl.SurfaceId.SURFACE_TEST);
        updateSurfaceBinding(CameraControl.SurfaceId.SURFACE_DRIVER_FRAGMENT);
    }

    public void setFragmentActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The flag is stored only for MODE_TEST but is passed to the service for every mode.
     * setMode(MODE_EMERGENCY, true) leaves testMode unchanged and calls
     * setChassisMode(MODE_EMERGENCY, true).
     */
    public void setMode(CameraControl.CameraMode mode, boolean testMode) {
        if (mode == CameraControl.CameraMode.MODE_TEST) {
            this.testMode = testMode;
        }
        TerminalService service = serviceProvider != null ? serviceProvider.getService() : null;
        if (service != null) {
            service.setChassisMode(mode, testMode);
        }
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * PendingSurfaceCallback needs this handler to hide a view after a deferred attach fails.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }
}
