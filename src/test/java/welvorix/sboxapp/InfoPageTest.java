package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.device.LocationItem;
import app.device2.Screen;
import app.reader.protocol.RequestFrame;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.sbox.SBoxServer;

/** The info page: offers and locations from the server, their dialogs, the menu and the offer settings. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Two locations (hp.sub names, hppos.csv positions): Bahnhof at 52.5/13.4, Flughafen at 52.4/13.5. */
    private static LinkedApp startWithLocations() throws Exception {
        byte[] setup = LinkedApp.setup();
        setup[2673] = 2;
        // Two 31-byte records: each name is space-padded to 14 bytes and written at offset 0 and
        // offset 31.
        byte[] sub = new byte[62];
        System.arraycopy("Bahnhof       ".getBytes(StandardCharsets.ISO_8859_1), 0, sub, 0, 14);
        System.arraycopy("Flughafen     ".getBytes(StandardCharsets.ISO_8859_1), 0, sub, 31, 14);
        // One CRLF-terminated row per location, ending in the same name as its hp.sub record.
        String pos = "1,1,1,2E01580,B43E940,Bahnhof\r\n1,1,2,2E593C0,B3E6B00,Flughafen\r\n";
        LinkedApp app = LinkedApp.start(setup, Map.of("hp.sub", sub, "hppos.csv", pos.getBytes(StandardCharsets.ISO_8859_1)));
        // Info column 0: location 1 gets 1, location 2 gets 2.
        app.page(Screen.INFO_FRAGMENT);
        app.server.sendData(SBoxServer.FIELD_INFO_COLUMN, new byte[] {0x12});
        return app;
    }

    /**
     * Puts the device about 0.001 degrees of latitude north of Flughafen (52.401 against 52.4),
     * stamped with the current wall-clock and elapsed-realtime time and 5 m accuracy.
     */
    private static void fixAtTheAirport() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.401);
        fix.setLongitude(13.5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
    }

    private static String name(ListAdapter adapter, int position) {
        return ((LocationItem) adapter.getItem(position)).getName();
    }

    /**
     * Clearing after a match keeps a later call from returning the same message again. The command
     * is only matched by the "angebotList" key, with a 5 s limit.
     */
    private static JsonNode awaitOfferCommand(SBoxServer server) throws Exception {
        String json = server.awaitJson("angebotList", 5000);
        assertNotNull(json);
        server.clearReceived();
        return MAPPER.readTree(json);
    }

    private static SharedPreferences prefs() {
        return prefs.PreferenceAccess.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void offersFromTheServerAreListedAppliedForAndDroppedWhenExpired() throws Exception {
        // Plain setup with no extra files: the offers come only from the JSON sent below.
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of())) {
            InfoFragment info = app.page(Screen.INFO_FRAGMENT);
            // Ten minutes ahead, in seconds like tim, so the offer is still live when it is
            // listed.
            long ttl = System.currentTimeMillis() / 1000 + 600;
            app.server.sendJson("{\"cmd\":\"angebotList\",\"seq\":1,\"id\":[42],\"lbl\":[7],\"tim\":[1700000000],"
                    + "\"ttl\":[" + ttl + "],\"l1\":[\"Hauptbahnhof\"],\"l2\":[\"Kombi\"]}");
            // The JSON arrives on the link's thread, so the list is polled while the main looper
            // runs.
            app.await(() -> info.getListAdapter().getCount() == 1);
            ListView list = info.getListView();

            shadowOf(list).performItemClick(0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("Hauptbahnhof"));
            // Drops earlier traffic so awaitOfferCommand matches only the message the button
            // produces.
            app.server.clearReceived();
            dialog.findViewById(R.id.OfferOnButton).performClick();
            JsonNode apply = awaitOfferCommand(app.server);
            assertEquals("offer-apply", apply.path("optitaxCmd").asText());
            assertEquals(42, apply.path("id").get(0).asLong());

            shadowOf(list).performItemClick(0);
            ShadowDialog.getLatestDialog().findViewById(R.id.OfferOffButton).performClick();
            // Switching the offer off sends the same command with the id negated: 42 becomes -42.
            assertEquals(-42, awaitOfferCommand(app.server).path("id").get(0).asLong());

            OfferManager offers = app.service.getChassisHandle().getOfferManager();
            // Moving the deadline one second into the past lets a single refresher pass drop the
            // offer, without waiting for the ttl.
            offers.findItem(42).setDeadline(System.currentTimeMillis() / 1000 - 1);
            OfferRefresher refresher = new OfferRefresher();
            refresher.setManager(offers);
            refresher.run();
            app.await(() -> info.getListAdapter().getCount() == 0);
        }
    }

    @Test
    public void locationDialogNavigatesMarksFavouritesChecksInAndDeletesTheInfo() throws Exception {
        try (LinkedApp app = startWithLocations()) {
            InfoFragment info = app.page(Screen.INFO_FRAGMENT);
            app.await(() -> info.getListAdapter().getCount() == 2);
            fixAtTheAirport();
            app.await(() -> ((LocationItem) info.getListAdapter().getItem(0)).getDistance() > 0);
            ListView list = info.getListView();
            // Sorting may place either location first once distances exist, so the Bahnhof row is
            // looked up by name.
            int bahnhof = "Bahnhof".equals(name(info.getListAdapter(), 0)) ? 0 : 1;

            // Buttons: navigation (shown with a distance), favourite, check in, delete info.
            list.getOnItemLongClickListener().onItemLongClick(list, null, bahnhof, 0);
            button(0).performClick();
            // The navigation button starts a geo intent whose query holds the position with six
            // decimals and the name in brackets.
            assertEquals("geo:0,0?q=52.500000,13.400000(Bahnhof)",
                    shadowOf(app.activity).getNextStartedActivity().getDataString());

            list.getOnItemLongClickListener().onItemLongClick(list, null, bahnhof, 0);
            button(1).performClick();
            // Favourites are kept as location numbers, each followed by a comma; Bahnhof is number
            // 1.
            assertEquals("1,", prefs().getString("favoriten", null));

            app.server.clearReceived();
            list.getOnItemLongClickListener().onItemLongClick(list, null, bahnhof, 0);
            button(2).performClick();
            RequestFrame checkIn = app.server.awaitFrame(SBoxServer.CMD_DATA, 0x31, 5000);
            // Both the check-in and the delete-info buttons send action 0x31; they differ by byte
            // 15 (242 against 241) and by the text after it.
            assertEquals(242, checkIn.getData()[15] & 0xFF);
            assertEquals("0", new String(checkIn.getData(), 16, 1, StandardCharsets.ISO_8859_1));

            app.server.clearReceived();
            list.getOnItemLongClickListener().onItemLongClick(list, null, bahnhof, 0);
            button(3).performClick();
            RequestFrame delete = app.server.awaitFrame(SBoxServer.CMD_DATA, 0x31, 5000);
            assertEquals(241, delete.getData()[15] & 0xFF);
            assertEquals("000", new String(delete.getData(), 16, 3, StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * Relies on the long-click dialog's view being a LinearLayout whose children are the buttons
     * in display order.
     */
    private static android.view.View button(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((LinearLayout) shadowOf(dialog).getView()).getChildAt(index);
    }

    @Test
    public void menuSortsFiltersAndSetsTheOfferFlags() throws Exception {
        // Written before start so location 1 is already a favourite when the favourite filter is
        // applied.
        prefs().edit().putString("favoriten", "1,").commit();
        try (LinkedApp app = startWithLocations()) {
            InfoFragment info = app.page(Screen.INFO_FRAGMENT);
            app.await(() -> info.getListAdapter().getCount() == 2);
            fixAtTheAirport();
            app.await(() -> ((LocationItem) info.getListAdapter().getItem(0)).getDistance() > 0);
            RoboMenu menu = new RoboMenu(app.activity);
            info.onCreateOptionsMenu(menu, app.activity.getMenuInflater());

            ((RoboMenuItem) menu.findItem(R.id.info_item_sort_class)).click();
            // The class sort puts Flughafen first and stores mode "2"; the number sort below
            // restores Bahnhof and mode "0".
            assertEquals("Flughafen", name(info.getListAdapter(), 0));
            assertEquals("2", prefs().getString("InfoSortMode", null));
            ((RoboMenuItem) menu.findItem(R.id.info_item_sort_number)).click();
            assertEquals("Bahnhof", name(info.getListAdapter(), 0));
            assertEquals("0", prefs().getString("InfoSortMode", null));

            ((RoboMenuItem) menu.findItem(R.id.info_item_favorite)).click();
            // Only Bahnhof is a favourite, so the filter leaves one item; the delete item
            // afterwards shows both again.
            assertEquals(1, info.getListAdapter().getCount());
            assertEquals("true", prefs().getString("InfoDisplayMode", null));
            ((RoboMenuItem) menu.findItem(R.id.info_item_delete)).click();
            assertEquals(2, info.getListAdapter().getCount());

            // Settings dialog: offers off, with sound.
            app.server.clearReceived();
            ((RoboMenuItem) menu.findItem(R.id.info_item_active)).click();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Choosing item 1 and confirming must produce both offer-disable and the stored sound
            // flag.
            shadowOf(dialog).clickOnItem(1);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main looper so the positive button's handler has finished before the
            // outgoing command is awaited.
            ShadowLooper.idleMainLooper();
            assertEquals("offer-disable", awaitOfferCommand(app.server).path("optitaxCmd").asText());
            assertEquals(OfferManager.SOUND_ENABLED, prefs().getInt("angebot.sound", 0));
        }
    }
}
