package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The GPS rules the server reports rest on: the moving state's hysteresis and when a fix is reported. */
@RunWith(RobolectricTestRunner.class)
public class GpsReceiverTest {

    private static Location fix(double lat, long time, float kmh, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(13.4);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        location.setSpeed(kmh / 3.6f);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void movingStateChangesAbove15AndBelow5KmhFromAccurateFixesOnly() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        List<Boolean> changes = new ArrayList<>();
        List<Location> fixes = new ArrayList<>();
        GpsReceiver gps = new GpsReceiver();
        gps.setListener(new LocationCallback() {
            @Override public void onLocationChanged(Location location) { fixes.add(location); }
            @Override public void onMovingChanged(boolean moving) { changes.add(moving); }
        });
        gps.open(app);
        LocationManager manager = app.getSystemService(LocationManager.class);

        // km/h, accuracy in m, moving-state changes heard so far
        float[][] steps = {{20, 10, 1}, {25, 10, 1}, {10, 10, 1}, {3, 80, 1}, {3, 10, 2}, {4, 10, 2}};
        long time = 1_000_000;
        double lat = 52.5;
        for (float[] step : steps) {   // apart by more than the 15 s and 10 m the receiver asks for
            shadowOf(manager).simulateLocation(fix(lat += 0.001, time += 20_000, step[0], step[1]));
            ShadowLooper.idleMainLooper();
            assertEquals((int) step[2], changes.size());
        }
        assertEquals(List.of(true, false), changes);
        assertEquals(steps.length, fixes.size());
        assertSame(fixes.get(fixes.size() - 1), gps.getLastLocation());
    }

    @Test
    public void fixIsReportedOnlyAfterBoth50MetresAnd20Seconds() {
        GpsReceiver gps = new GpsReceiver();
        assertTrue(gps.shouldReport(fix(52.5, 0, 0, 5)));
        assertFalse(gps.shouldReport(fix(52.5003, 30_000, 0, 5)));   // 33 m
        assertFalse(gps.shouldReport(fix(52.501, 10_000, 0, 5)));    // 111 m, 10 s
        assertTrue(gps.shouldReport(fix(52.501, 21_000, 0, 5)));
        assertFalse(gps.shouldReport(fix(52.5013, 60_000, 0, 5)));   // measured from the last report
    }
}
