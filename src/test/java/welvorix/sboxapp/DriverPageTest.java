/*
 * Tests the driver page of the started app. A log-on from the server makes the app request the
 * driver card, and the page shows the card's texts and photo. At log-off the page returns to the
 * logo, and on a later log-on a stored photo with a matching hash means no new request is sent. A
 * second test opens the camera settings by long press, moves the brightness bar and checks that
 * the value reaches the terminal service after the page's delay. Images of chosen widths let the
 * page's bitmap width show which image is on screen.
 */
package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import app.device2.Screen;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The driver page: log-on, log-off, the driver card with its photo from the server, the camera. */
@RunWith(RobolectricTestRunner.class)
public class DriverPageTest {

    /** A plain image of the given size in the given format. */
    private static byte[] image(int width, int height, String format) throws Exception {
        // A blank RGB image of the given size; in the tests width 3 marks the logo and width 7 the
        // driver photo.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    private static String text(DriverFragment page, int id) {
        // getView() is only set once the page's view exists, so call this after app.page has
        // returned.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static int pictureWidth(DriverFragment page) {
        ImageView image = page.getView().findViewById(R.id.imageDriver);
        // The cast fails if the image view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Log-on with tag A1B2 and md5 abc; the card sent later has the same md5, so a repeat log-on
     * finds the stored photo current.
     */
    private static final String LOGON = "{\"cmd\":\"optitaxLogon\",\"anmeld\":\"T\",\"drvTag\":\"A1B2\","
            + "\"angemeldetAuf\":\"Taxi 12\",\"seit\":\"08:15\",\"ausweisNr\":\"4711\",\"ausweisInfo\":\"Max Muster\",\"md5\":\"abc\"}";

    @Test
    public void logOnFetchesTheDriverCardAndThePageShowsItUntilLogOff() throws Exception {
        // The 3-pixel logo is what the page shows while no driver is logged on.
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of("logo.png", image(3, 2, "png")))) {
            DriverFragment page = app.page(Screen.DRIVER_FRAGMENT);
            assertEquals("Fahrer abgemeldet", text(page, R.id.registriertAuf));
            assertEquals(3, pictureWidth(page));

            app.server.sendJson(LOGON);
            String request = app.server.awaitJson("requestFunkausweis", 5000);
            assertNotNull(request);
            JsonNode card = new ObjectMapper().readTree(request);
            // The tag goes out prefixed with nfc:, and imageHash is absent because no photo is
            // stored yet.
            assertEquals("nfc:A1B2", card.path("tag").asText());
            assertNull(card.path("imageHash").textValue());

            String photo = Base64.getEncoder().encodeToString(image(7, 5, "jpg"));
            app.server.sendJson("{\"cmd\":\"funkausweis\",\"jpgFilename\":\"drvA1B2.jpg\",\"jpg\":\"" + photo
                    + "\",\"jpgFileMd5\":\"abc\",\"anmeld\":\"T\",\"angemeldetAuf\":\"Taxi 12\",\"seit\":\"08:15\","
                    + "\"ausweisNr\":\"4711\",\"ausweisInfo\":\"Max Muster, P-Schein\",\"tagCode\":\"C9\"}");
            // The card's info text differs from the log-on's, so the wait ends only once the card,
            // not the log-on, has filled the page.
            app.await(() -> "Max Muster, P-Schein".equals(text(page, R.id.ausweisInfo)));
            assertEquals("4711", text(page, R.id.ausweisNr));
            // Vehicle and time from the log-on, joined by a newline and "seit".
            assertEquals("Taxi 12\nseit 08:15", text(page, R.id.registriertAuf));
            assertEquals(7, pictureWidth(page));

            // anmeld F logs the driver off; the page returns to the logged-off text and the logo.
            app.server.sendJson("{\"cmd\":\"optitaxLogon\",\"anmeld\":\"F\"}");
            app.await(() -> "Fahrer abgemeldet".equals(text(page, R.id.registriertAuf)));
            assertEquals(3, pictureWidth(page));

            // The stored photo has the server's hash: a new log-on asks for no card.
            app.server.clearReceived();
            app.server.sendJson(LOGON);
            app.await(() -> "Max Muster".equals(text(page, R.id.ausweisInfo)));
            assertEquals(7, pictureWidth(page));
            // A short 300 ms wait is enough here, since null is the expected result: no card
            // request was sent.
            assertNull(app.server.awaitJson("requestFunkausweis", 300));
        }
    }

    @Test
    public void cameraSettingsReachTheCameraWhoseStatusTheServerGets() throws Exception {
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of())) {
            // The app sends the camera status after start without being asked.
            String status = app.server.awaitJson("cameraStatus", 5000);
            assertNotNull(status);
            assertEquals("NO_ERROR", new ObjectMapper().readTree(status).path("state").asText());

            DriverFragment page = app.page(Screen.DRIVER_FRAGMENT);
            // The long press opens the brightness bar.
            page.getView().findViewById(R.id.cameraView).performLongClick();
            SeekBar brightness = page.getView().findViewById(R.id.dimSeekBar);
            assertEquals(View.VISIBLE, brightness.getVisibility());
            // One DPAD_RIGHT step moves the bar above its start value of 0.
            brightness.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertTrue(brightness.getProgress() > 0);
            // The page sends its settings 200 ms after the change.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // After the 200 ms delay, the service holds the brightness the page sent.
            assertEquals(brightness.getProgress(), app.service.getCameraParams().getBrightness());
        }
    }
}
