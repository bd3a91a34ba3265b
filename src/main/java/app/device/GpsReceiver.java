/*
 * Wraps the platform GPS provider. open only logs missing permissions, registers one listener at
 * 15 s / 10 m and seeds lastLocation from the last known fix. Each fix is stored and forwarded to
 * the LocationCallback, then, if accurate enough and carrying speed, classified with hysteresis:
 * above 15 km/h sets moving, below 5 km/h clears it, and onMovingChanged fires only on a change.
 * setFastRate re-registers the same listener at 1 s / 1 m or back to the normal rate. shouldReport
 * separately decides whether a fix is far enough and late enough after the last reported one.
 */
package app.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class GpsReceiver {
    private LocationManager manager;
    private Location lastLocation;
    private LocationCallback listener;
    private LocationListener locationListener;
    private boolean moving;
    private Location referenceLocation;
    private long lastFastTime;
    private long lastSlowTime;
    private long lastFixTime;

    /**
     * Does nothing if open was never called.
     */
    public void close() {
        if (manager == null)
            return;
        Log.d("gps", "GpsReceiver close()");
        try {
            manager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            Log.e("gps", "Required permission on GPS missing", e);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void open(Context context) {
        boolean missingPermission = false;
        String msg = "GpsReceiver open()";
        // The background permission only exists from API level 29, so it is checked only there.
        if (Build.VERSION.SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                msg += " Missing android.permission.ACCESS_BACKGROUND_LOCATION";
                missingPermission = true;
            }
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            msg += " Missing android.permission.ACCESS_FINE_LOCATION";
            missingPermission = true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            msg += " Missing android.permission.ACCESS_COARSE_LOCATION";
            missingPermission = true;
        }
        // Missing permissions are just logged; registration is still tried and a SecurityException
        // is caught below.
        if (missingPermission)
            Log.e("gps", msg);
        else
            Log.d("gps", msg);

        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the GPS provider.
                lastLocation = location;
                // Every fix is forwarded before the accuracy filter, inaccurate ones included.
                if (listener != null)
                    listener.onLocationChanged(location);
                // Casts truncate, e.g. an accuracy of 49.9 m becomes 49 and passes the 50 m test.
                int accuracy0 = (int) location.getAccuracy();
                // Speeds from 5 to 15 km/h leave moving unchanged, e.g. 4.0 m/s gives 14 km/h and
                // neither branch fires.
                int speed0 = (int) (location.getSpeed() * 3.6);
                long time = location.getTime();
                if (accuracy0 < 50 && location.hasAccuracy() && location.hasSpeed()) {
                    lastFixTime = time;
                    boolean slowDown = speed0 < 5;
                    boolean speedUp = speed0 > 15;
                    if (speedUp) {
                        lastFastTime = time;
                        if (!moving) {
                            moving = true;
                            if (listener != null)
                                listener.onMovingChanged(moving);
                        }
                    }
                    // lastSlowTime changes only on the switch to stopped, while lastFastTime
                    // changes on every fast fix.
                    if (slowDown && moving) {
                        lastSlowTime = time;
                        moving = false;
                        if (listener != null)
                            listener.onMovingChanged(moving);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Register the listener with the Location Manager to receive location updates
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, locationListener);
            // May be null when the provider has no earlier fix.
            lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            Log.e("gps", "Required permission on GPS missing", e);
        }
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    /**
     * The first fix is always reported and becomes the reference; later fixes need at least 50 m
     * and 20 s from it, e.g. 60 m after 10 s returns false and keeps the old reference.
     */
    public boolean shouldReport(Location location) {
        if (referenceLocation == null) {
            referenceLocation = location;
            return true;
        }
        float distance = referenceLocation.distanceTo(location);
        if (distance < 50)
            return false;
        long timeInterval = location.getTime() - referenceLocation.getTime();
        if (timeInterval < 1000 * 20)
            return false;
        referenceLocation = location;
        return true;
    }

    public void setFastRate(boolean sampleQuick) {
        if (manager == null)
            return;
        try {
            // Registering the same listener again replaces its earlier request instead of adding a
            // second one.
            if (sampleQuick)
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
            else
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, locationListener);
        } catch (SecurityException e) {
            Log.e("gps", "Required permission on GPS missing", e);
        }
    }
}
