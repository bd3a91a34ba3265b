package welvorix.sboxapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import io.mpos.comlinks.bluetooth.obfuscated.BluetoothDeviceSelector;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import app.device2.Screen;
import standin.miura.MiuraReader;
import standin.sbox.SBoxServer;

/**
 * Test helper: the app started as TerminalActivityTest starts it, its radio link pointed at the
 * loopback dispatch-server stand-in and logged on.
 */
public final class LinkedApp implements AutoCloseable {

    public final SBoxServer server;
    public final TerminalActivity activity;
    public final TerminalService service;

    private LinkedApp(SBoxServer server, TerminalActivity activity, TerminalService service) {
        this.server = server;
        this.activity = activity;
        this.service = service;
    }

    /** A setup.bin that enables the info, driver, payment and voucher pages. */
    public static byte[] setup() {
        byte[] setup = new byte[4440];
        setup[4354] = 0x17;
        return setup;
    }

    /**
     * Writes setup.bin and the files (name to contents), points the app at a new server with the
     * login key and grants the permissions the app's jobs ask for.
     */
    public static SBoxServer serve(String key, byte[] setup, Map<String, byte[]> files) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        File dir = app.getFilesDir();
        Files.write(new File(dir, "setup.bin").toPath(), setup);
        for (Map.Entry<String, byte[]> file : files.entrySet())
            Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
        SBoxServer server = new SBoxServer();
        prefs.PreferenceAccess.getPreferences(app).edit()
                .putString("sbox_host", server.getHost())
                .putString("sbox_port", String.valueOf(server.getPort()))
                .putString("loginKey", key)
                .commit();
        return server;
    }

    /** As {@link #start(String, byte[], Map)} with the key K1, and waits until the chassis is active. */
    public static LinkedApp start(byte[] setup, Map<String, byte[]> files) throws Exception {
        LinkedApp linked = start("K1", setup, files);
        linked.await(linked.service::isChassisActive);
        return linked;
    }

    /** Serves the app (see {@link #serve}), starts the activity and connects it to the server. */
    public static LinkedApp start(String key, byte[] setup, Map<String, byte[]> files) throws Exception {
        SBoxServer server = serve(key, setup, files);
        TerminalActivityTest.bindService();
        ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class).setup();
        TerminalService service = controller.get().getService();
        service.startSBoxConnect(3);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        return new LinkedApp(server, controller.get(), service);
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", await(condition, 5000));
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Bonds a Miura reader (named "Miura 0123", device class 1304) at the address, switches Bluetooth
     * on and starts the reader stand-in on the device's RFCOMM socket.
     */
    public static MiuraReader pairMiura(String address) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice miura = ShadowBluetoothDevice.newInstance(address);
        shadowOf(miura).setName("Miura 0123");
        shadowOf(miura).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 1304)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(miura));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowBluetoothSocket socket = shadowOf(miura.createRfcommSocketToServiceRecord(BluetoothDeviceSelector.SPP_UUID));
        return new MiuraReader(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
    }

    /** Shows the page and returns its fragment. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page(Screen screen) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        int index = ((MainPagerAdapter) pager.getAdapter()).getPosition(screen);
        pager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        return (T) pager.getAdapter().instantiateItem(pager, index);
    }

    @Override
    public void close() {
        service.terminateSBoxConnect();
        ShadowLooper.idleMainLooper();
        server.close();
    }
}
