/*
 * Receives each new location and changes between moving and stopped.
 */
package app.device;

import android.location.Location;

public interface LocationCallback {
    void onLocationChanged(Location location);
    void onMovingChanged(boolean moving);
}
