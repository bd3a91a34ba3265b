/*
 * Runs as an Android Service that owns a ServiceHandle (the chassis field) and relays between it,
 * a server speaking JSON, the payment manager and a UI Handler supplied by bound clients.
 * startSBoxConnect creates and opens the chassis, takes a partial wake lock and moves the service
 * into the foreground; terminateSBoxConnect posts the teardown to the main thread, which closes
 * the chassis and leaves the foreground. Server text arrives through onText, is parsed with one
 * shared ObjectMapper and dispatched by its "cmd" field, while outbound JSON goes through sendJson
 * and is dropped when no chassis exists. Listener callbacks from the chassis become
 * android.os.Message objects with numeric what codes, sent to callbackHandler when one is set.
 * Shared state such as chassis, foregroundActive, pendingTransaction and paymentPending ties these
 * paths together, so payment and key handling depend on startSBoxConnect having run first.
 */
package welvorix.sboxapp;

import app.device.ConfigStore;
import app.device.FastTrackTracker;
import app.device.HexFrame;
import app.device.HtmlFormatter;
import app.device.OperatingMode;
import app.device.ServiceHandle;
import app.device.TerminalListener;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.device2.ErrorReport;
import app.device2.Position;
import app.device2.PrinterSupport;
import app.device2.RegistrationStateMachine;
import app.device2.Screen;
import app.device2.SessionManager;
import app.device2.SumupSupport;
import app.device2.TaskRunner;

import camera.CameraControl;
import camera.CameraModule;

import display.MessageState;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.serenegiant.usb.CameraParams;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.acra.ACRA;

/**
 * This class holds the major state of the app
 */
public class TerminalService extends Service implements TerminalListener, ResultCallback {
    private static final String TAG = "TerminalService";
    /**
     * Last connection source: startSBoxConnect sets it from its source argument, setConnectionType
     * sets it directly, and onKey forces it to 1.
     */
    private int connectionType;

    /**
     * Terminates the connection once no transaction is running anymore, otherwise reschedules itself
     */
    Runnable transactionInvalidTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "transactionInvalidTask...");
            // A missing session counts as IDLE, so teardown goes ahead when the manager holds no
            // transaction at all.
            PaymentSession transaction = transactionManager.getState();
            PaymentSession.PaymentState state = transaction != null ? transaction.getState() : PaymentSession.PaymentState.IDLE;
            Log.d(TAG, "transactionInvalidTask: " + state);
            boolean terminateConnect = state == PaymentSession.PaymentState.IDLE || state == PaymentSession.PaymentState.DONE;
            Log.d(TAG, "transactionInvalidTask: terminateConnect: " + terminateConnect);
            // While a payment is still between IDLE and DONE the task reschedules itself, passing
            // the current terminateFlag so a pending termination request survives into the next
            // run.
            if ( !terminateConnect ) {
                resetTransactionInvalidTask(terminateFlag);
                return;
            }
            // The flag is cleared before teardown so a later schedule with reset=false does not
            // inherit this termination; the manager is cleared and reset before the connection
            // close is posted.
            terminateFlag = false;
            transactionManager.clearTransaction();
            transactionManager.reset();
            terminateSBoxConnect();
        }
    };

    /**
     * Returned from onBind; getService hands clients bound in the same process the service
     * instance itself.
     */
    class LocalBinder extends Binder {
        TerminalService getService() {
            // Return this instance so clients can call public methods
            return TerminalService.this;
        }
    }

    /**
     * One binder instance is handed to every bind.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created on first use by getMapper and shared by parsing, serialization and the helpers that
     * receive it in startSBoxConnect and onPair.
     */
    private ObjectMapper mapper;
    /**
     * Kept in a field because SharedPreferences holds listeners only weakly, and onDestroy must
     * unregister this same instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Supplied by a bound client through setHandler; while it is null, listener events are not
     * forwarded to any UI.
     */
    private Handler callbackHandler;
    private ServiceHandle chassis;
    /**
     * Created and attached in onCreate, nulled in onDestroy; it receives raw bytes from sendBytes
     * and changed preference keys from onPreferenceChanged.
     */
    private TerminalProtocol connectionHelper;
    /** last location received from navigation application */
    private Position naviDestination;
    /**
     * Partial wake lock made in onCreate, acquired by startSBoxConnect and released in
     * terminateOnMainThread; it stays null when no PowerManager is available.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Its state is set to 3 when the chassis is created and to 0 on teardown, and handleSignal
     * checks it for 2.
     */
    private RegistrationStateMachine appRegistration;
    private final int startupMode = 0;
    /**
     * Created at the end of onCreate and nulled in onDestroy; terminateSBoxConnect needs it to
     * reach the main thread.
     */
    private Handler mainHandler;

    /**
     * True from startSBoxConnect until terminateOnMainThread; isSBoxConnected reports exactly this
     * flag, so it also gates startChassisIfReady and isChassisReady.
     */
    private boolean foregroundActive = false;

    /**
     * This manager handles the payment protocol and dialog steps
     */
    private final PayManager transactionManager = new PayManager();
    /**
     * Set by nfcDriverTagDetected when the mobile id could not be sent yet; handleFunkausweis
     * retries once and clears it.
     */
    private boolean paymentPending = false;

    /**
     * This indicates the foreign message with the transaction request arrived
     */
    private JsonNode pendingTransaction;

    /**
     * Termination request carried across reschedules of transactionInvalidTask; it is set only by
     * resetTransactionInvalidTask(true) and cleared when the task tears down.
     */
    private boolean terminateFlag;
    /**
     * Built lazily by getGeoCoder.
     */
    private GeocodingHandler geoCoder;

    /**
     * This gets notified on disconnects
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only user-background and shutdown broadcasts trigger teardown; bond-state changes,
            // though also in the registered filter, fall through and are ignored.
            if ( Intent.ACTION_USER_BACKGROUND.equals(intent.getAction()) || Intent.ACTION_SHUTDOWN.equals(intent.getAction()) ) {
                Log.e("TerminalService", "Intent to disconnect received: " + intent.getAction());
                //remove the foreground service
                terminateSBoxConnect();
            }
        }
    };
    /**
     * Handle the offer interaction with the backend (processed in manager code)
     */
    private final VoucherManager offerHandler = new VoucherManager(this);

    /**
     * Accepts a start whose "startedBy" extra equals the boot-completed action string; a null
     * intent, as the system passes when restarting a sticky service, or a missing extra gives
     * false.
     */
    private boolean isBootStart(Intent intent) {
        if ( intent == null )
            return false;
        String startedBy = intent.getStringExtra("startedBy");
        if ( startedBy == null )
            return false;
        return Intent.ACTION_BOOT_COMPLETED.equals(startedBy);
    }

    /**
     * Builds the notification that startForeground needs and registers the "default" channel on
     * the way; creating a channel with an existing id does not duplicate it.
     */
    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Without a NotificationManager the channel setup and the disabled check are skipped, but
        // the notification is still built.
        if (notificationManager != null) {
            String channelId = "default";
            NotificationChannel channel = new NotificationChannel(channelId, "VSBox Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Provides notifications related to VSBox operation");
            notificationManager.createNotificationChannel(channel);

            // Check if notifications are disabled and notify the user
            if (!notificationManager.areNotificationsEnabled()) {
                Log.w(TAG, "getNotification: Notifications are disabled!");
                Handler uiHandler = new Handler(Looper.getMainLooper());
                // Posting to the main looper shows the toast from the UI thread whichever thread
                // is building the notification, since a Toast needs a Looper thread.
                uiHandler.post(this::showNotificationsDisabledToast);
            }
        }

        // let the notification take the user to the main activity by tapping it
        String activityClassName = TerminalActivity.class.getName();
        Class<?> intentClass = null;
        try {
            intentClass = Class.forName(activityClassName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotification: Exception", e);
        }
        // Tapping the notification opens TerminalActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on current Android, and FLAG_UPDATE_CURRENT updates an existing matching
        // intent instead of creating another.
        Intent notificationIntent = new Intent(this, intentClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id must match the one registered above for the notification to be posted to
        // that channel.
        return new NotificationCompat.Builder(this, "default")
            .setContentTitle("VS-Box")
            .setContentText("Server-Verbindung")
            .setSmallIcon(R.drawable.notification)
            .setContentIntent(pendingIntent)
            .build();
    }

    /**
     * Shared entry for charge and list commands. If prepareTransaction refuses, the server gets
     * FAILED with ERROR_BUSY; if it accepts but requestStartTransaction fails, the stored node is
     * dropped and ERROR_APP_FAIL is sent. On success nothing is sent here and the node waits in
     * pendingTransaction for startTransactionWithActivity.
     */
    private void handleTransactionRequest(JsonNode node) {
        String state;
        if (transactionManager.prepareTransaction()) {
            pendingTransaction = node;
            if (transactionManager.requestStartTransaction()) {
                return;
            }
            pendingTransaction = null;
            state = "ERROR_APP_FAIL";
        } else {
            state = "ERROR_BUSY";
        }
        sendTransactionStatus("transactionStatus", PaymentSession.TransactionEvent.FAILED,
                state, null);
    }

    /**
     * Inflates the custom toast layout and uses it as the toast's view; the message resource is
     * set on the layout's text view and also given to makeText.
     */
    private void showNotificationsDisabledToast() {
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_toast, null);

        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(R.string.notification_disabled);

        Toast toast = Toast.makeText(getApplicationContext(), R.string.notification_disabled, Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Only the key is forwarded; nothing happens while connectionHelper is null.
     */
    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (connectionHelper != null) {
            connectionHelper.onPreferenceChanged(key);
        }
    }

    /**
     * Because onText reads both fields with asText(), a command without preferenceName arrives
     * here as an empty string and writes nothing; apply() stores the value asynchronously, and
     * failures are only logged.
     */
    private void setRemotePreference(String name, String v) {
        if ( name != null && !name.isEmpty() ) {
            try {
                SharedPreferences.Editor editor = VsBoxTools.getSharedPreferences().edit();
                editor.putString(name, v);
                editor.apply();
            } catch (Exception e) {
                Log.e(TAG, "Fehler bei remoteSetSharedPreference " + e.getMessage());
            }
        }
    }

    /**
     * True only when a chassis exists, the service is in the foreground state and the chassis
     * reports a Bluetooth link.
     */
    private boolean isChassisReady() {
        return chassis != null && isSBoxConnected() && chassis.isBluetoothConnected();
    }

    /**
     * Absent fields become null for locationName and an empty string for requestId; getGeoCoder
     * passes this service to the geocoder, and onResult is the callback that sends results on to
     * the server.
     */
    private void handleGeocodeRequest(JsonNode node) {
        String locationName = node.path("locationName").asText(null);
        String requestId = node.path("requestId").asText("");
        ErrorReport orig = new ErrorReport();
        orig.setRequestId(requestId);
        orig.setSource(locationName);
        GeocodingHandler geocodingHandler = getGeoCoder();
        if ( geocodingHandler != null ) geocodingHandler.handleGeocoding(orig);
    }

    /**
     * Replies with cmd geoCodeResult, the request id and the map result; an error string takes the
     * place of the results node, so the reply carries either "error" or "results", not both.
     */
    private void sendGeoCodeResult(ErrorReport response) {
        ObjectMapper mapper = getMapper();
        ObjectNode node = mapper.createObjectNode();
        node.put("cmd", "geoCodeResult");
        node.put("requestId", response.getRequestId());
        node.put("map", response.getResult());
        String errorMessage = response.getError();
        if ( errorMessage != null ) {
            node.put("error", errorMessage);
        } else {
            node.set("results", response.toJson(mapper));
        }
        Log.d(TAG, "geoCodeResultToServer: "+node.asText());
        sendJson(node);
    }

    /**
     * The manager sees the error first, then any waiting request is discarded so
     * startTransactionWithActivity cannot start it afterwards.
     */
    private void handleErrorPayment(JsonNode node) {
        transactionManager.onTransactionError(node);
        if (pendingTransaction != null) {
            Log.e(TAG, "errorPayment: pending transaction cleared");
            pendingTransaction = null;
        }
    }

    /**
     * A failed store is only logged; the UI still gets code 23 and, if a tag read earlier could
     * not send the mobile id, that send is retried once with force=true.
     */
    private void handleFunkausweis(JsonNode node) {
        try {
            chassis.storeData(node);
        } catch (IOException e) {
            Log.e(TAG, "funkausweisReceived: ", e);
        }
        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(23);
        }
        if (paymentPending) {
            paymentPending = false;
            startChassisIfReady(true);
        }
    }

    public void setConnectionType(int connType) {
        connectionType = connType;
    }

    public Handler getHandler() {
        return callbackHandler;
    }

    /**
     * A non-null chassis replays its power flags as an onPosition event with chamber 4354, which
     * reaches the UI only if the new handler is non-null; resumePendingStart is called only for a
     * non-null handler, and onUnbind passes null to stop forwarding.
     */
    public void setHandler(Handler value) {
        callbackHandler = value;
        if ( chassis != null ) {
            Integer returnValue = chassis.getPowerFlags();
            if ( returnValue != null ) {
                onPosition(4354, returnValue);
            }
        }
        if ( callbackHandler != null ) {
            transactionManager.resumePendingStart();
        }
    }

    public CameraParams getCameraParams() {
        return chassis == null ? null : chassis.getCameraParams();
    }

    public void setChassisSettings(Screen settings) {
        if ( chassis != null ) chassis.setLastActionFragment(settings);
    }

    public ServiceHandle getChassis() {
        return chassis;
    }

    public void setChassisOption(boolean enabled) {
        if ( chassis != null ) chassis.setLastActionEnabled(enabled);
    }

    public HashMap getChassisMapA() {
        return chassis == null ? null : chassis.getCounters();
    }

    /**
     * Null clears the destination; onCommand also overwrites this field from the chassis.
     */
    public void setNaviDestination(Position position) {
        Log.d(TAG, position == null ? "setNaviDestination null" : "setNaviDestination "+position.getPoint().toString());
        this.naviDestination = position;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void applyChassisSettings(Screen settings) {
        if ( chassis == null )
            return;
        chassis.setFragmentVisible(settings);
    }

    public HashMap getChassisMapB() {
        return chassis == null ? null : chassis.getActiveFragments();
    }

    /**
     * Hands the stored request to the manager together with the activity. FAIL reports
     * ERROR_PARAMETER to the server and keeps pendingTransaction, OK clears it, and any other
     * result leaves it for a later call.
     */
    public void startTransactionWithActivity(Activity activity) {
        PayManager.Result result = transactionManager.startWithActivity(activity, pendingTransaction);
        if ( result == PayManager.Result.FAIL ) {
            sendTransactionStatus("transactionStatus", PaymentSession.TransactionEvent.FAILED,
                    "ERROR_PARAMETER", null);
        } else if ( result == PayManager.Result.OK ) {
            pendingTransaction = null;
        }
    }

    public HexFrame getChassisInfo() {
        return chassis == null ? null : chassis.getLastSample();
    }

    /**
     * The wake lock and ConfigStore are handled on every call, but chassis creation, receiver
     * registration and the registration state change happen only when no chassis exists, so
     * repeated calls mainly renew the foreground notification.
     */
    public void startSBoxConnect(int source) {
        Log.d(TAG, "startSBoxConnect... "+source);
        connectionType = source;
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        ConfigStore.INSTANCE.init(getMapper());
        if (chassis == null) {
            chassis = new ServiceHandle();
            chassis.setListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(Intent.ACTION_USER_BACKGROUND);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            // Registering together with chassis creation keeps the receiver paired with the
            // chassis; teardown unregisters it only while a chassis exists.
            registerReceiver(disconnectReceiver, filter);
            chassis.open(getApplicationContext(), getMapper(), source);
            connectionHelper.setActive(true);
            appRegistration.setState(3);
        }
        // When already in the foreground, the old notification is removed before startForeground
        // posts the new one.
        if ( foregroundActive ) {
            stopForeground(true);
        }
        if ( !foregroundActive ) {
            // make service independent of the bound clients
            startService(new Intent(this, this.getClass()));
            // foregroundActive becomes true only here and false only in terminateOnMainThread.
            foregroundActive = true;
        }
        // Id 1 is used on every call, so the foreground notification is replaced rather than
        // duplicated.
        startForeground(1, createForegroundNotification());
    }

    /**
     * Creates the geocoder once, giving it the application context and this service as the result
     * callback.
     */
    GeocodingHandler getGeoCoder() {
        if ( geoCoder == null ) {
            geoCoder = new GeocodingHandler();
            geoCoder.init(getApplicationContext(), this);
        }
        return geoCoder;
    }

    public void refreshChassis() {
        if ( chassis != null ) chassis.refreshDisplay();
    }

    /**
     * Without a chassis this reports NO_ERROR instead of null.
     */
    public CameraModule.CameraError getChassisError() {
        return chassis == null ? CameraModule.CameraError.NO_ERROR : chassis.getCameraError();
    }

    /**
     * Teardown is posted to the main thread and runs after this call returns; when mainHandler is
     * null, before onCreate or after onDestroy, the request is only logged.
     */
    public void terminateSBoxConnect() {
        Log.d(TAG, "terminateSBoxConnect...");
        if ( mainHandler != null )
            mainHandler.post(this::terminateOnMainThread);
        else
            Log.e(TAG, "terminateSBoxConnect: mainHandler null");
    }

    /**
     * Releases the wake lock and closes the chassis first; the foreground exit, stopSelf, helper
     * deactivation and registration state 0 follow only if the service was in the foreground. A
     * second run finds chassis null and foregroundActive false and only logs.
     */
    private void terminateOnMainThread() {
        Log.d(TAG, "terminateSBoxConnect (main thread)...");
        if ( wakeLock != null && wakeLock.isHeld() ) {
            wakeLock.release();
        }
        if (chassis != null) {
            Log.d(TAG, "mChassis close...");
            chassis.close();
            chassis = null;
            ConfigStore.INSTANCE.clear();
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets teardown continue.
                unregisterReceiver(disconnectReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregister BondStateReceiver failed. Not registered?", e);
            }
        }
        if ( !foregroundActive )
            return;
        Log.d(TAG, "stopForeground...");
        stopForeground(true);
        Log.d(TAG, "stopSelf()...");
        stopSelf(); //prevent dangling service
        foregroundActive = false;
        Log.d(TAG, "setSBoxConnected()...");
        if ( connectionHelper != null )
            connectionHelper.setActive(false);
        Log.d(TAG, "appRegistration.setState()...");
        appRegistration.setState(0);
    }

    public Location getLocation() {
        return chassis == null ? null : chassis.getLocation();
    }

    /**
     * Flips the busy state: with the taxameter currently on, busy becomes false and "frei" is
     * returned; with it off, true and "besetzt". Null means no chassis or vouchers disabled.
     */
    public String toggleBusyState() {
        if ( chassis != null && chassis.isVoucherEnabled() ) {
            boolean busy = !chassis.isTaxameterOn();
            chassis.onSwitch(busy);
            return busy ? "besetzt" : "frei";
        }
        return null;
    }

    public Position getNaviDestinationInfo() {
        Log.d(TAG, naviDestination == null ? "getNaviDestination null" : "getNaviDestination "+naviDestination.getPoint().toString());
        return naviDestination;
    }

    /**
     * Builds {cmd, state, appMsg, hasPrinter} plus "info" only when info is non-null; state is the
     * enum constant's name, e.g. "FAILED". Sending goes through sendJson, so nothing leaves
     * without a chassis.
     */
    void sendTransactionStatus(String cmd, PaymentSession.TransactionEvent type, String appMsg, String[] info) {
        ObjectNode node = getMapper().createObjectNode();
        node.put("cmd", cmd);
        node.put("state", type.name());
        node.put("appMsg", appMsg);
        node.put("hasPrinter", hasPrinter());
        if ( info != null ) node.putPOJO("info", info);
        sendJson(node);
    }

    public ObjectMapper getMapper() {
        if ( mapper == null ) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }

    public PaymentSession getTransactionState() {
        return transactionManager.getState();
    }

    /**
     * Connected here means the foreground state set by startSBoxConnect, not the state of the
     * chassis link.
     */
    public boolean isSBoxConnected() {
        return foregroundActive;
    }

    public boolean hasFeature(CameraControl.SurfaceId id) {
        return chassis != null && chassis.getSurfaceAllowed(id);
    }
    public TerminalProtocol getConnectionHelper() {
        return connectionHelper;
    }

    public boolean isAvailable() {
        return true;
    }

    public Screen getChassisConfig() {
        return chassis == null ? null : chassis.getCurrentFragment();
    }

    public HtmlFormatter getChassisData() {
        return chassis == null ? null : chassis.getSecurityCamera();
    }

    public VoucherManager getOfferHandler() {
        return offerHandler;
    }

    public boolean isChassisActive() {
        return chassis != null && chassis.isPrinterReady();
    }

    public boolean isChassisRunning() {
        return chassis != null && chassis.isPrinterConnected();
    }

    /**
     * Tests bit 8 of the session flags: flags 12 (binary 1100) give 12 & 8 = 8 and return true,
     * flags 4 give 0 and return false; no session returns false.
     */
    public boolean hasTransactionFlag() {
        if (transactionManager == null) return false;
        PaymentSession transaction = transactionManager.getState();
        return transaction != null && 8 == (transaction.getFlags() & 8);
    }

    /**
     * Handles message coming from server
     */
    @Override
    public void onText(String text) {
        // Unparseable text is logged and dropped. A node without cmd yields an empty string, which
        // matches no case, so missing and unknown commands are ignored.
        Log.d(TAG, "onJsonReceived "+text);
        final ObjectMapper mapper = getMapper();
        JsonNode node;
        try {
            node = mapper.readTree(text);
        } catch (IOException e) {
            Log.e(TAG, "onJsonReceived: ", e);
            return;
        }
        String cmd = node.path("cmd").asText("");
        switch (cmd) {
            // All four commands take the same path, so a list request also fails with ERROR_BUSY
            // while the manager refuses to prepare.
            case "charge":
            case "historyList": //transaction manager handles history request
            case "stornoList": //transaction manager handles history request
            case "receiptList": //transaction manager handles receipt request
                handleTransactionRequest(node);
                break;
            case "optitaxLogon":
                chassis.optitaxLogon(node);
                if ( callbackHandler != null ) {
                    callbackHandler.sendEmptyMessage(23); //check again
                }
                break;
            case "requestGeocode":
                handleGeocodeRequest(node);
                break;
            case "printReceiptResult":
                Log.i(TAG, "onJsonReceived: printReceiptResult");
                transactionManager.setReceiptResult(node);
                break;
            case "setPreference":
                setRemotePreference(node.path("preferenceName").asText(), node.path("preferenceValue").asText());
                break;
            case "errorPayment":
                handleErrorPayment(node);
                break;
            case "merchant":
                transactionManager.onMerchantReceived(getApplicationContext(), node);
                break;
            case "stornoResult":
                transactionManager.onStornoResult(node.path("status").asText());
                break;

            // Fast-tracking commands are ignored while the chassis or its fastTrack tracker is
            // null.
            case "stopFastTracking":
                if ( chassis != null ) {
                    FastTrackTracker fastTrackTracker = chassis.fastTrack;
                    if ( fastTrackTracker != null ) fastTrackTracker.cancelTimeout(node);
                }
                break;
            case "requestFastTracking":
                if ( chassis != null ) {
                    FastTrackTracker fastTrackTracker = chassis.fastTrack;
                    if ( fastTrackTracker != null ) fastTrackTracker.start(node);
                }
                break;
            case "requestTomTomUpdate":
                // asInt() yields 0 for absent fields, so a command without them passes 0 for both
                // mode and retry count.
                int softwareUpdateMode = node.path("softwareUpdateMode").asInt();
                int retryCount = node.path("softwareUpdateRetryCount").asInt();
                chassis.requestTomTomUpdate(softwareUpdateMode, retryCount);
                break;
            case "requestCrashReport":
                // Asks the ACRA error reporter to produce a report on demand, with no thrown
                // exception attached.
                ACRA.getErrorReporter().handleException(null);
                break;
            case "angebotList":
                // An offer list that carries an "id" updates the chassis, and is skipped without
                // one; a list without it goes to the offer handler.
                if ( node.has("id") ) {
                    if ( chassis != null ) chassis.updateOffers(node);
                } else {
                    offerHandler.handleOptiTaxResponse(node);
                }
                break;
            case "funkausweis":
                handleFunkausweis(node);
                break;
            case "mumbleMode":
                chassis.setMumbleMode(node);
                break;
        }
    }

    public ServiceHandle getChassisHandle() {
        return chassis;
    }

    public boolean hasNaviDestination() {
        return naviDestination != null;
    }

    @Override
    public void onKey(int ch) {
        // terminateSBoxConnect only posts the teardown, so the lines below run without waiting for
        // the chassis to close.
        terminateSBoxConnect();
        connectionType = 1;
        if ( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 10;
            msg.arg1 = ch;
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * True when the chassis reports a connected printer, or otherwise when the session has flag
     * bit 8 set.
     */
    public boolean hasPrinter() {
        return (chassis != null && chassis.isPrinterConnected()) || hasTransactionFlag();
    }

    @Override
    public void onPosition(int chamberNumber, int temperature) {
        // Sent as code 13 with both ints in arg1 and arg2; setHandler uses this same path to
        // replay power flags.
        if ( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 13;
            msg.arg1 = chamberNumber;
            msg.arg2 = temperature;
            callbackHandler.sendMessage(msg);
        }
    }


    @Override
    public void onList(ArrayList list) {
        // Sent as code 11; the list reference itself goes into obj, so the UI receives the same
        // instance the chassis produced.
        if ( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 11;
            msg.obj = list;
            callbackHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResponse(MessageState arg) {
        // Sent as code 18 with the MessageState in obj.
        if ( callbackHandler == null )
            return;
        android.os.Message msg = new android.os.Message();
        msg.what = 18;
        msg.obj = arg;
        callbackHandler.sendMessage(msg);
    }

    @Override
    public void sendBytes(byte[] in) {
        // Bytes from the chassis listener are fed into connectionHelper.receive and dropped while
        // no helper exists.
        if ( connectionHelper != null )
            connectionHelper.receive(in);
    }

    public void nfcDriverTagDetected(boolean hasContacts, String readerState) {
        Log.d(TAG, "nfcDriverTagDetected: " + hasContacts + " Tag: " + readerState);
        // Disables the chassis last action, then tries to send the mobile id at once; if the
        // service is not ready yet, paymentPending makes handleFunkausweis retry later.
        setChassisOption(false);
        boolean started = startChassisIfReady(true);
        if ( ! started ) {
            paymentPending = true;
            isChassisReady();
        }
    }

    /**
     * Parses the navigation destination: two 8 digit hex numbers in fixed point representation
     */
    @Override
    public void onCommand(String coords) {
        String msg = "on Navigation destination: "+coords;
        Log.d(TAG, msg);
        try {
            if ( coords != null ) {
                // The first 8 hex characters are the longitude and the next 8 the latitude;
                // parsing into a long keeps them unsigned, so "0036EE80" gives 3600000 and thus
                // 1.0 degree.
                long x = Long.parseLong(coords.substring(0, 8), 16);
                long y = Long.parseLong(coords.substring(8, 16), 16);
                // in fixed point numbers, 3600000 means 1.0
                double longitude = x / 3600000.0;
                double latitude = y / 3600000.0;
                naviDestination = new Position();
                naviDestination.setPosition(latitude, longitude, new Date());
            } else {
                naviDestination = null;
            }
        } catch (Exception e) {
            // Text shorter than 16 characters or with non-hex digits throws and is logged, leaving
            // the previous destination untouched; only a null string clears it.
            Log.d(TAG, "Failed to parse Navi Destination");
        }
    }

    public void onPttStateChanged(boolean pressed) {
        if ( chassis == null )
            return;
        Log.d(TAG, "TerminalService#onPttState: ");
        chassis.onPttChanged(pressed);
    }

    @Override
    public void onPair(String displayName, String macAddress) {
        // The display name becomes the helper's title and the MAC address the manager's mobile id;
        // both are also passed to the singleton initialized below.
        if ( connectionHelper != null ) {
            connectionHelper.setTitle(displayName);
        }
        transactionManager.setMobileId(this, macAddress);
        SumupSupport.INSTANCE.init(displayName, macAddress, getMapper());
    }

    public void onChassisReset() {
        if ( chassis != null )
            chassis.resetChassis();
    }

    @Override
    public void onFlag(boolean state) {
        // Sent as code 34 with the state boxed as a Boolean in obj. Only on true, and only while a
        // session with status text exists, is the server asked for the payment status.
        if ( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 34;
            msg.obj = state;
            callbackHandler.sendMessage(msg);
        }
        if ( state ) {
            PaymentSession transactionState = getTransactionState();
            if ( transactionState != null && transactionState.hasStatusText() ) {
                ObjectNode node = getMapper().createObjectNode();
                node.put("cmd", "requestAppPaymentStatus");
                sendJson(node);
            }
        }
    }

    public void closeChassisSession() {
        if ( chassis != null ) chassis.reconnectServer();
    }

    @Override
    public void onResult(ErrorReport response) {
        Log.d(TAG, "onGeoCoded: "+response);
        // Results with a null request id are logged but not sent to the server.
        if ( response.getRequestId() != null ) {
            sendGeoCodeResult(response);
        }
    }

    @Override
    public void onValue(int key, Object value) {
        // Sent as code 36 with the key in arg1 and the value in obj.
        if ( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 36;
            msg.arg1 = key;
            msg.obj = value;
            callbackHandler.sendMessage(msg);
        }
    }

    public void setFeature(CameraControl.SurfaceId id) {
        if ( chassis == null )
            return;
        chassis.removeCameraSurface(id);
    }

    @Override
    public void onToggle(boolean showDialog) {
        // The session's connected state follows showDialog; the UI gets code 27 with arg1 set to 1
        // for true and 0 for false.
        PaymentSession transactionState = getTransactionState();
        if ( transactionState != null )
            transactionState.setConnected(showDialog);
        if ( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 27;
            msg.arg1 = showDialog ? 1 : 0;
            callbackHandler.sendMessage(msg);
        }
    }

    public void runPendingAction() {
        // With a session that has status text the abort is requested from the chassis; otherwise,
        // including when no session exists, the manager aborts on its own.
        if ( getTransactionState() != null && getTransactionState().hasStatusText() ) {
            chassis.requestAbortPayment();
        } else  {
            transactionManager.abortTransaction();
        }
    }

    @Override
    public void onOpen() {
        if( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 12;
            callbackHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClose() {
        connectionHelper.playKeyClick();
    }

    @Override
    public void onStart() {
        if( callbackHandler != null ) {
            android.os.Message msg = new android.os.Message();
            msg.what = 37;
            callbackHandler.sendMessage(msg);
        }
    }

    public void flushChassis() {
        if ( chassis != null )
            chassis.flush();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // connectionHelper is attached again on each bind, on top of the attach done in onCreate.
        connectionHelper.attach(this, getApplicationContext());
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SessionManager.getInstance().open(this);

        // connectionHelper must exist before onBind attaches it again and before the preference
        // listener registered below can forward keys to it.
        connectionHelper = new TerminalProtocol();
        connectionHelper.attach(this, getApplicationContext());
        appRegistration = new RegistrationStateMachine();
        preferenceListener = this::onPreferenceChanged;
        SharedPreferences shared = VsBoxTools.getSharedPreferences();
        if (shared != null) shared.registerOnSharedPreferenceChangeListener(preferenceListener);
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // Without a PowerManager wakeLock stays null, and startSBoxConnect and teardown both skip
        // it.
        if (powerManager == null) {
            Log.w(TAG, "failed to access power manager (Permission missing?)");
        } else {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vsbox:service");
        }
        transactionManager.setService(this);
        SumupSupport.INSTANCE.setService(this);

        // Register this service with the helpers
        TaskRunner.INSTANCE.setService(this);

        PrinterSupport.INSTANCE.setTerminal(this);

        // Created last; from here on terminateSBoxConnect can post teardowns.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: Service destroying");
        // The singletons lose their reference to this service first so none of them calls into a
        // destroyed service; the listener is then unregistered with the same instance and the
        // helper shut down.
        SumupSupport.INSTANCE.setService(null);
        TaskRunner.INSTANCE.setService(null);
        PrinterSupport.INSTANCE.setTerminal(null);

        transactionManager.setService(null);
        SharedPreferences shared = VsBoxTools.getSharedPreferences();
        if ( shared != null ) shared.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if ( connectionHelper != null ) {
            connectionHelper.shutdown();
            connectionHelper = null;
        }
        mainHandler = null;
        ConfigStore.INSTANCE.clear();
        SessionManager.getInstance().close(this);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        // Reached for new binds because onUnbind returns true; the singleton is told a client
        // bound again.
        SumupSupport.INSTANCE.onServiceRebound();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY makes the system recreate the service after it is killed; such a restart
        // can carry a null intent, which isBootStart rejects, so only an explicit boot start opens
        // the connection with source 4.
        if (isBootStart(intent)) {
            startSBoxConnect(4);
        }
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // Dropping the handler stops UI forwarding; returning true makes later binds arrive
        // through onRebind.
        setHandler(null);
        return true;
    }

    public boolean startChassisIfReady(boolean force) {
        // Short-circuit evaluation calls sendMobileId only when a chassis exists and the service
        // is in the foreground; its result becomes the start outcome.
        return chassis != null && isSBoxConnected() && chassis.sendMobileId(force);
    }

    public void startTransaction(BigDecimal toPay, String source, int saveImages, BigDecimal tip, OperatingMode mode, JsonNode tillDetails) {
        // A non-empty source clears the stored mobile id before the chassis is asked to start the
        // payment with the given values.
        if ( source != null && !source.isEmpty() ) {
            transactionManager.clearMobileId(getApplicationContext());
        }
        chassis.requestStartPayment(toPay, source, saveImages, tip, mode, tillDetails);
    }

    /**
     * Schedules the transaction invalid task on the chassis
     * @param reset - true sets the termination flag
     */
    public synchronized void resetTransactionInvalidTask(boolean reset) {
        Log.d(TAG, "TerminalService#resetTransactionInvalidTask...");
        // reset=false never clears an earlier true, so terminateFlag stays set until the task
        // itself tears down; synchronized keeps a reschedule from the task and an outside reset
        // from interleaving.
        if (reset) {
            terminateFlag = true;
        }
        if ( chassis != null ) {
            chassis.resetInvalidTransaction(transactionInvalidTask);
        }
    }

    public void setChassisSwitch(int button) {
        // Every button value except 243 passes true to switchToWait; 243 passes false.
        if ( chassis != null )
            chassis.switchToWait(button != 243);
    }

    public void sendJson(ObjectNode node) {
        ObjectMapper objectMapper = getMapper();
        // Serialization errors are logged and nothing is sent; without a chassis the JSON is
        // logged and dropped, so messages built before startSBoxConnect or after teardown are
        // lost.
        try {
            String result = objectMapper.writeValueAsString(node);
            if (chassis != null) {
                chassis.sendString(result);
            } else {
                Log.e(TAG, "mChassis null: Can not transmit " + result);
            }
        } catch (JsonProcessingException e) {
            Log.e(TAG, "sendJson: Exception", e);
        }
    }

    public void handleSignal(int signal) {
        // While appRegistration is in state 2 the signal is not forwarded and the UI gets code 7
        // instead; otherwise connectionHelper maps it, and only positive codes reach the chassis,
        // cast to byte so only the low 8 bits remain.
        if (appRegistration.getState() == 2) {
            // Read into a local so the null check and the send use the same handler even if
            // setHandler runs in between.
            Handler handler = callbackHandler;
            if (handler != null) {
                handler.sendEmptyMessage(7);
            }
            return;
        }
        int sendValue = connectionHelper.getKeyCode(signal);
        if (sendValue > 0 && chassis != null) {
            chassis.handleKey((byte) sendValue);
        }
    }

    public void sendChassisString(int type, String text) {
        if ( chassis != null )
            chassis.sendKeyStatus(type, text);
    }

    public boolean attachSurface(Surface surface, CameraControl.SurfaceId id) {
        return chassis != null && chassis.addCameraSurface(surface, id);
    }
    public void setChassisValue(int value) {
        if ( chassis != null )
            chassis.acceptOrRejectKey(value);
    }

    public void sendRaw(byte [] input ) {
        transactionManager.sendSignature(input);
    }

    public void setChassisPin(String pin) {
        transactionManager.sendReceiptEmail(pin);
    }

    public void setChassisMode(CameraControl.CameraMode param, boolean home) {
        if ( chassis == null )
            return;
        chassis.setMode(param, home);
    }

    public void setCameraParams(CameraParams input) {
        if ( chassis == null )
            return;
        chassis.onCameraParams(input);
    }


}
