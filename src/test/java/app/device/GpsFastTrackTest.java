package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.sbox.SBoxServer;
import welvorix.sboxapp.LinkedApp;

/** GPS fixes go to the server as status; FastTrack sends them as UDP packets to the server the command names. */
@RunWith(RobolectricTestRunner.class)
public class GpsFastTrackTest {

    private static long time = System.currentTimeMillis();

    private static void fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(13.4000049);
        location.setTime(time += 30_000);
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        location.setSpeed(10);
        location.setBearing(90.4f);
        location.setAccuracy(5);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** @return the JSON of the next FastTrack packet after checking its "FT" and length header, null if none comes */
    private static JsonNode receive(DatagramSocket udp, int timeoutMs) throws Exception {
        udp.setSoTimeout(timeoutMs);
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        try {
            udp.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
        assertEquals("FT", new String(data, 0, 2, "ISO-8859-1"));
        assertEquals(data.length, (data[2] & 0xFF) << 8 | (data[3] & 0xFF));
        return new ObjectMapper().readTree(new String(data, 4, data.length - 4, "UTF-8"));
    }

    @Test
    public void fixesGoToTheServerAndFastTrackSendsThemUntilStopped() throws Exception {
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of());
             DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            app.server.clearReceived();
            fix(52.5);
            assertNotNull(app.server.awaitFrame(SBoxServer.CMD_DATA, 0x06, 5000));

            app.service.onText("{\"cmd\":\"requestFastTracking\",\"uid\":77,\"server\":\"127.0.0.1\",\"port\":"
                    + udp.getLocalPort() + ",\"maxDurationSec\":60}");
            fix(52.6);
            JsonNode packet = receive(udp, 5000);
            assertNotNull(packet);
            assertEquals(77, packet.path("uid").asLong());
            assertEquals(52.6, packet.path("lat").asDouble(), 1e-9);
            assertEquals(13.4, packet.path("lng").asDouble(), 1e-9);   // rounded to 5 decimals
            assertEquals(36, packet.path("spd").asInt());
            assertEquals(90, packet.path("hea").asInt());

            app.service.onText("{\"cmd\":\"stopFastTracking\"}");
            fix(52.7);
            assertEquals(null, receive(udp, 300));
        }
    }

    @Test
    public void debugCodeStartsFastTrackWhenTheLinkComesUp() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            prefs.PreferenceAccess.getPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("debugcode", "ft,5,127.0.0.1," + udp.getLocalPort() + ",60,1").commit();
            try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of())) {
                // The tracker starts once the link is up; the first fixes may come before.
                JsonNode packet = null;
                for (int i = 0; i < 20 && packet == null; i++) {
                    fix(52.5 + i * 0.001);
                    packet = receive(udp, 250);
                }
                assertNotNull(packet);
                assertEquals(5, packet.path("uid").asLong());
            }
        }
    }
}
