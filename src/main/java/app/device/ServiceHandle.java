/*
 * Connects a vehicle terminal's radio link, panel protocol, card and printer box, GPS and power
 * events to a set of text screens, one of which is held in currentScreen. The constructor wires
 * every screen to the shared setup and sub-table data, open loads the files and starts the radio,
 * GPS, camera and power listener, and close stops them again. JSON requests need the mapper that
 * open stores. Timed state changes run on one three-thread scheduler; each is held in a
 * ScheduledFuture field and cancelled before it is replaced. Scheduled tasks and callbacks change
 * currentScreen and the display controller from several threads, and only the accept/reject path
 * and printer start-up synchronize.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import app.device2.PrinterSupport;
import app.device2.TaskRunner;
import app.display.CardEntryScreen;
import app.display.CommandScreen;
import app.display.DigitEntryScreen;
import app.display.IdleScreen;
import app.display.InfoScreen;
import app.display.MainScreen;
import app.display.MessageScreen;
import app.display.OrderScreen;
import app.display.PaymentScreen;
import app.display.ReceiptScreen;
import app.display.Screen;
import app.display.ScreenListener;
import app.display.StatusScreen;
import app.display.TaximeterScreen;
import app.display.TotalsScreen;
import app.reader.protocol.RequestFrame;
import app.reader.protocol.ResponseFrame;
import app.reader.protocol.SettingsFrame;
import camera.CameraControl;
import camera.CameraModule;
import display.DisplayController;
import display.MessageType;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.serenegiant.usb.CameraParams;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import welvorix.sboxapp.OfferManager;
import welvorix.sboxapp.TerminalApplication;
import welvorix.sboxapp.VsBoxTools;

/**
 * Routes radio frames, key presses and printer, GPS and power events to the current screen and the
 * display controller. Most handlers end by pushing currentScreen to protocol.updateLines.
 */
public class ServiceHandle implements RadioListener, ScreenListener, LocationCallback, TboxListener, PrinterCallback {

    private static final String TAG = "Chassis";

    /**
     * Always null here, so startBluetoothTaxameter depends only on setup byte 4352 and
     * Defaults.firstNonNull hands the radio's mobile id to the printer client.
     */
    private static final String defaultKey = null;

    /**
     * Written only by handlePowerIntent; together with batteryLevel it decides powerState.
     */
    private boolean powerConnected;
    /**
     * Percentage computed in handlePowerIntent; stays 0 until the first battery intent arrives.
     */
    private int batteryLevel;

    /**
     * One SetupFile instance serves as value source for every screen and as sink for the display
     * controller, so a reload in onRecord reaches all of them.
     */
    private final SetupFile setup = new SetupFile();
    private final SubTableReader subTableReader;
    private final PositionTable positions = new PositionTable();

    /**
     * Read from the package info in open and put into the settings label that onFlag sends.
     */
    private int versionCode;

    /**
     * Non-null while the power listener registered in open is active; close unregisters it and
     * clears the field, so the next open registers a new one.
     */
    private IntentHandler keyState;
    /**
     * Pending ExpireStateTask set by onScreenClosed; at most one at a time.
     */
    private ScheduledFuture stateTimeoutFuture;
    /**
     * Pending EndSecondaryStateTask set by onScreenOpened; at most one at a time.
     */
    private ScheduledFuture secondaryStateFuture;
    /**
     * Return from the message screen after 5 s, scheduled by scheduleReturnToMain and cancelled in
     * switchToMenu.
     */
    private ScheduledFuture cancelReturnFuture;
    /**
     * EnableAcceptTask countdown; while the link is up it sends a status frame whenever 300 s pass
     * with no frame received.
     */
    private ScheduledFuture acceptTimeoutFuture;
    /**
     * Delayed logo checksum request from scheduleLogoRequest.
     */
    private ScheduledFuture uploadLogoFuture;
    /**
     * Free offer timeout from handleStartWait, cancelled by switchToWait.
     */
    private ScheduledFuture actionFuture;
    /**
     * Repeating task that shows the driver fragment; started and stopped only by updatePhotoTimer.
     */
    private ScheduledFuture photoFuture;
    /**
     * Repeating 500 ms task that flashes output bit 2 while the printer box is in an unusual
     * state.
     */
    private ScheduledFuture toggleFuture;
    /**
     * Non-null means an order accept window is open; acceptOrRejectKey ignores keys otherwise and
     * ReleaseDriverTask clears it on timeout.
     */
    private ScheduledFuture acceptFuture;
    /**
     * Deferred meter-stopped change from onLoggedOn, replaced by cancelIdleFuture on the next
     * call.
     */
    private ScheduledFuture delayedTaxameterFuture;
    /**
     * Three threads shared with the display controller, printer client, offer manager and
     * fast-track tracker, so a long-running task delays the others.
     */
    private final ScheduledExecutorService scheduler;

    /**
     * Collects print pages from frame action 47; clearKeypad and leaving status page 1 call resume
     * on it.
     */
    private final PrintSpooler printSpooler ;
    public FastTrackTracker fastTrack;

    final RadioInterface radio;
    private final TerminalProtocol protocol;
    private final DisplayController displayController;
    private final IdleScreen idleScreen;
    private final MessageScreen messageScreen;
    private final InfoScreen infoScreen;
    private final CommandScreen commandScreen;
    private final DigitEntryScreen digitEntryScreen;
    private final TotalsScreen totalsScreen;
    private final StatusScreen statusScreen;
    private final OrderScreen orderScreen;
    private final CardEntryScreen cardEntryScreen;
    private final PaymentScreen paymentScreen;
    /**
     * Created on demand by startBluetoothTaxameter and set back to null when setup disables it or
     * close runs, so every use checks for null.
     */
    private TboxClient printer;
    private final ReceiptScreen receiptScreen;
    private final GpsReceiver gps;
    private final DriverCard driverCard;
    private final MainScreen mainScreen;
    private final TaximeterScreen taximeterScreen;
    private OfferManager offerManager;
    /**
     * Set in setListener only when the listener is a TerminalService; it supplies the handler that
     * flips fragments.
     */
    private welvorix.sboxapp.TerminalService terminal;

    /**
     * Stored by open; every method that builds a JSON request dereferences it, so those methods
     * need open to have run first.
     */
    private ObjectMapper mapper;

    /** last key sent to radio */
    private HexFrame lastKey;

    /**
     * Card frame sent in onCardNumber and not yet acknowledged; onCommand clears it and releases
     * the printer's card read.
     */
    private HexFrame pendingKey;

    /**
     * Only logged when it changes; setLastActionFragment sets it back to true.
     */
    private boolean lastActionEnabled = true;
    /**
     * Wall-clock time of the last fragment change or link flag change.
     */
    private long lastActivityTime;

    /**
     * true if taxameter is on
     */
    private boolean taxameterOn = true;
    /**
     * Push-to-talk state, mirrored to output bit 4 and shown on main screen page 3.
     */
    private boolean pttActive = false;
    /**
     * Cleared by setMumbleMode; while false, onPttChanged neither accepts orders nor releases
     * offers.
     */
    private boolean pttEnabled = true;
    /**
     * Set by onAlarm only while the radio is connected, cleared by frame action 5, and reported in
     * each outgoing status frame.
     */
    private boolean alarmFlag = false;
    /**
     * Updated by onLoggedOn either at once or through DelayedTaxameterTask, and sent with the
     * taximeter state.
     */
    private boolean meterStopped = false;
    /**
     * Current phase of the flashing output bit 2; toggleDisplayState inverts it on each tick.
     */
    private boolean refreshState;
    /** Current screen */
    private Screen currentScreen;
    /** power supply state, -1 if unknown */
    private int powerState = -1;
    /**
     * Null at start, so the first setFragmentVisible call always goes through its checks.
     */
    private app.device2.Screen currentFragment;
    /** printer state value sent to display controller */
    private int lastPrinterState;

    /**
     * Written together with lastActivityTime in setLastActionFragment.
     */
    private app.device2.Screen lastActionFragment;
    /**
     * Assigned in open from CameraService; while null, getCameraError reports that no camera is
     * connected and the surface calls do nothing.
     */
    private CameraModule cameraModule;
    private CameraControl cameraControl;

    /**
     * True while an order shown in first-lines mode waits for acceptance; accept, reject, the
     * accept timeout and ReleaseDriverTask set it back to false and send an order response.
     */
    private boolean firstLinesMode;

    /**
     * Wires every screen to the shared setup (and where needed the sub-table reader) before any
     * screen is shown; the current screen starts as idleScreen.
     */
    public ServiceHandle() {
        printSpooler = new PrintSpooler();
        printSpooler.setListener(this);
        subTableReader = new SubTableReader();
        subTableReader.setSetup(setup);
        subTableReader.setPositions(positions);

        radio = new RadioInterface();
        protocol = new TerminalProtocol();
        displayController = new DisplayController();
        // The display controller writes its output to the panel protocol and stores its values in
        // the setup file.
        displayController.setDisplay(protocol);
        displayController.setSink(setup);
        commandScreen = new CommandScreen();
        commandScreen.setDataSource(subTableReader);
        commandScreen.setValueSource(setup);
        orderScreen = new OrderScreen();
        orderScreen.setValueSource(setup);
        messageScreen = new MessageScreen();
        infoScreen = new InfoScreen();
        idleScreen = new IdleScreen();
        idleScreen.setValueSource(setup);
        idleScreen.setDataSource(subTableReader);
        mainScreen = new MainScreen();
        mainScreen.setValueSource(setup);
        mainScreen.setDataSource(subTableReader);
        taximeterScreen = new TaximeterScreen();
        taximeterScreen.setValueSource(setup);
        digitEntryScreen = new DigitEntryScreen();
        digitEntryScreen.setValueSource(setup);
        totalsScreen = new TotalsScreen();
        totalsScreen.setValueSource(setup);
        statusScreen = new StatusScreen();
        statusScreen.setValueSource(setup);
        cardEntryScreen = new CardEntryScreen();
        cardEntryScreen.setValueSource(setup);
        paymentScreen = new PaymentScreen();
        paymentScreen.setValueSource(setup);
        // printer = new TboxClient(); created when required
        receiptScreen = new ReceiptScreen();
        receiptScreen.setValueSource(setup);
        currentScreen = idleScreen;
        radio.setListener(this);
        // The same executor goes to the display controller, so display timers and this class's
        // timeouts share the three threads.
        scheduler = Executors.newScheduledThreadPool(3);
        displayController.setExecutor(scheduler);
        // idleScreen gets this class as its listener, so its open and close callbacks schedule
        // EndSecondaryStateTask and ExpireStateTask here.
        idleScreen.setListener(this);
        gps = new GpsReceiver();
        gps.setListener(this);
        driverCard = new DriverCard();

        offerManager = new OfferManager();
        fastTrack = new FastTrackTracker();
    }

    /**
     * Cancels with interruption, so a newer onLoggedOn replaces a pending delayed meter change
     * instead of adding a second one.
     */
    private void cancelIdleFuture() {
        if (delayedTaxameterFuture != null) {
            delayedTaxameterFuture.cancel(true);
        }
        delayedTaxameterFuture = null;
    }

    /**
     * Returns true when the integer average of the character codes equals '0' (48): "00" gives
     * 96/2 = 48, true; "19" gives 106/2 = 53, false. Null or empty input returns false, so no
     * division by zero can happen.
     */
    private boolean isZeroChecksum(final String key) {
        if (key == null || key.isEmpty())
            return false;

        int sum = 0;
        for (int i = 0; i < key.length(); i++)
            sum += key.charAt(i);

        return (sum / key.length()) == '0';
    }

    /**
     * Schedules or cancels the accept timeout.
     *
     * @param on true if enabled, false if disabled
     */
    private void scheduleAcceptTimeout(boolean on) {
        // cancel(false) lets a task that has already started finish; the new countdown replaces
        // it.
        if (acceptTimeoutFuture != null)
            acceptTimeoutFuture.cancel(false);

        // EnableAcceptTask calls back here with true, so while enabled a status frame goes out
        // every 300 s; each onResult call restarts the countdown.
        if (on)
            acceptTimeoutFuture = scheduler.schedule(new EnableAcceptTask(), 300, TimeUnit.SECONDS);
        else
            acceptTimeoutFuture = null;
    }

    /**
     * Enables or disables panel mode.
     *
     * @param mode true to enable
     */
    private void setPanelMode(boolean mode) {
        // Sends the same panel mode command that playOfferSound uses.
        protocol.sendMode(mode);
    }

    /**
     * Enables or disables the automatic display of the driver fragment.
     *
     * @param photoTimerOn true to enable
     */
    private void updatePhotoTimer(boolean photoTimerOn) {
        // The timer runs only when setup or the payment feature enables the driver fragment (see
        // getActiveFragments).
        boolean hasDriverCard = getActiveFragments().containsKey(app.device2.Screen.DRIVER_FRAGMENT);
        if (hasDriverCard && photoTimerOn) {
            // An already running timer is kept unchanged, so a new interval in the setup takes
            // effect only after the timer has been stopped and started again.
            if (photoFuture == null) {
                // Interval from setup byte 4439 in seconds, with values above 9 multiplied by 5: 9
                // gives 9 s, 10 gives 50 s, 12 gives 60 s. A value of 0 or a missing setup gives
                // no timer.
                int interval = setup != null ? setup.byteAt(4439) : 0;
                if (interval > 9) {
                    interval *= 5;
                }
                if (interval > 0) {
                    photoFuture = scheduler.scheduleAtFixedRate(() -> showDriverFragment(),
                            interval, interval, TimeUnit.SECONDS);
                }
            }
        } else if (photoFuture != null) {
            photoFuture.cancel(false);
            photoFuture = null;
        }
    }

    /**
     * Sends the available MD5 checksums of the configuration files to the server.
     */
    private void sendConfigFiles() {
        // A non-null name from getMissingFileName() is reported with "missing" instead of a checksum;
        // null means the loaded file's own name and MD5 are sent. The same rule applies to all
        // three files.
        String missingName = setup.getMissingFileName();
        if (missingName != null) {
            radio.sendFileMd5(missingName, "missing");
        } else {
            radio.sendFileMd5(setup.fileName, setup.getMd5());
        }
        missingName = subTableReader.getMissingFileName();
        if (missingName != null) {
            radio.sendFileMd5(missingName, "missing");
        } else {
            radio.sendFileMd5(subTableReader.fileName, subTableReader.getMd5());
        }
        missingName = positions.getMissingFileName();
        if (missingName != null) {
            radio.sendFileMd5(missingName, "missing");
        } else {
            radio.sendFileMd5(positions.fileName, positions.getMd5());
        }
        // The logo checksum goes out 10 s later through UploadLogoTask, and only if the radio is
        // still connected then.
        scheduleLogoRequest();
        // cfg.json has no loader object here; its checksum comes from the one storeMd5 kept in
        // preferences, or "missing" if none was stored.
        radio.sendFileMd5("cfg.json", getStoredMd5("cfg.json"));
    }

    /**
     * Schedules sending the checksum of the terminal logo after 10 seconds
     */
    private void scheduleLogoRequest() {
        // Cancelling first means repeated calls within 10 s send the logo checksum only once.
        if (uploadLogoFuture != null) {
            uploadLogoFuture.cancel(false);
            uploadLogoFuture = null;
        }
        uploadLogoFuture = scheduler.schedule(new UploadLogoTask(), 10, TimeUnit.SECONDS);
    }

    /**
     * Handles a free offer: shows the info screen until the offer times out.
     */
    private void handleStartWait(ResponseFrame frame) {
        // An order waiting for acceptance in first-lines mode takes priority, so the offer frame
        // is dropped.
        if (acceptFuture != null && firstLinesMode) {
            return;
        }
        // Leaving an info or message screen first ensures the next screen stored below is the
        // underlying one; otherwise FreeOfferTimeoutTask would return to infoScreen itself.
        if (isWaitState()) {
            switchToWait(false);
        }
        if (isMenuState()) {
            switchToMenu();
        }
        infoScreen.setNextScreen(currentScreen);
        String text = infoScreen.readRecord(frame);
        displayController.setOfferText(text);
        // A locked display makes a push-to-talk press call switchToWait(true), which releases the
        // offer.
        displayController.setLocked(true);
        displayController.setMode(MessageType.FREE_OFFER);
        // Only while the first-run preference flag is unset does the offer also open an accept
        // window and flip to the info fragment.
        if (isFirstRunPending()) {
            setWaitTimeout((int) infoScreen.getDelayMs());
            showFragment(app.device2.Screen.INFO_FRAGMENT);
        }
        // When the offer's timeout passes, FreeOfferTimeoutTask restores the stored screen and
        // unlocks the display.
        actionFuture = scheduler.schedule(new FreeOfferTimeoutTask(), infoScreen.getTimeoutMs(), TimeUnit.MILLISECONDS);
        currentScreen = infoScreen;
        protocol.updateLines(infoScreen);
    }

    /**
     * Handles a received order or message text.
     */
    private void handleInfoText(ResponseFrame frame) {
        Log.d(TAG, frame.getText());
        // The frame can ask for the idle text to be cleared before the new text is added.
        if (frame.clearsText()) {
            idleScreen.clearText();
        }
        if (isWaitState()) {
            switchToWait(false);
        }
        if (isMenuState()) {
            switchToMenu();
        }
        // Accept window length in ms: mode 0 is 2000, mode 3 is 750, modes 1 and 2 read setup
        // bytes 1831 and 1832 in 5 s steps (a byte of 6 gives 30000), and any other mode gives 0,
        // so no window opens.
        int timeoutMode = frame.getMode();
        int timeout;
        switch (timeoutMode) {
            case 0:
                timeout = 2000;
                break;
            case 1:
                timeout = setup.byteAt(1831) * 5000;
                break;
            case 2:
                timeout = setup.byteAt(1832) * 5000;
                break;
            case 3:
                timeout = 750;
                break;
            default:
                timeout = 0;
                break;
        }
        firstLinesMode = frame.isFirstLinesMode();
        showFragment(app.device2.Screen.INFO_FRAGMENT);
        boolean covered = frame.isCovered();
        boolean temporary = frame.isTemporary();
        boolean wasMainScreen = currentScreen == mainScreen;
        String text = frame.getText();
        // Command texts are passed to the printer box but are also displayed like any other text
        // below.
        if (text.startsWith("debugon")) {
            if (printer != null) {
                printer.setDebug(true);
            }
        } else if (text.startsWith("debugoff")) {
            if (printer != null) {
                printer.setDebug(false);
            }
        } else if (text.startsWith("otaupdate")) {
            // "otaupdate <firmware id>" updates the box's firmware to a newer version.
            if (printer != null) {
                printer.startOta(text.substring(9).trim(), false);
            }
        } else if (text.startsWith("halemode")) {
            try {
                // Takes the two characters after "halemode " (nine characters); a shorter text
                // throws and is only logged.
                String mode = text.substring(9, 11);
                printer.setHaleMode(mode);
            } catch (Exception e) {
                Log.e(TAG, "receiveText", e);
            }
        }
        // Temporary text stacks the message screen over the current one and returns to it after 5
        // s through ReturnToMainTask.
        if (temporary) {
            displayController.setTempText(text);
            displayController.setMode(MessageType.TEMP_TEXT);
            messageScreen.setInput(text);
            messageScreen.setScreen(currentScreen);
            currentScreen = messageScreen;
            scheduleReturnToMain();
        } else {
            // Blanking follows first-lines mode, so the order stays hidden until it is accepted or
            // times out.
            displayController.setBlank(firstLinesMode);
            displayController.addMessage(text);
            if (covered) {
                displayController.setMode(MessageType.AUFTRAG_TEXT_COVERED);
            } else if (firstLinesMode) {
                displayController.setMode(MessageType.AUFTRAG_TEXT_FIRST_LINES);
            } else {
                displayController.setMode(MessageType.AUFTRAG_TEXT);
            }
            // Covered orders get their own order screen; other texts go into the idle screen's
            // text.
            if (covered) {
                orderScreen.setHeader(text);
                orderScreen.show();
                currentScreen = orderScreen;
            } else {
                currentScreen = idleScreen;
                idleScreen.setText(text);
            }
        }
        // If the new text takes the panel away from the main screen, the radio is told the info
        // page is no longer visible, but only when mainScreen.checkInterval(false) agrees.
        if (wasMainScreen) {
            if (currentScreen != mainScreen && mainScreen.checkInterval(false)) {
                radio.setInfoVisible(false, offerManager);
            }
        }
        protocol.updateLines(currentScreen);
        // Runs last, so the accept window starts after the screen is drawn; with a timeout of 0 it
        // only cancels a previous window and, in first-lines mode, unblanks the display.
        setWaitTimeout(timeout);
    }

    /**
     * Handles a received frame.
     **/
    @Override
    public void onResult(ResponseFrame frame) {
        // 255 means the frame carries no table column; any other value selects the column and
        // updates the clock, output bit 16 and the current label.
        int tableColumn = frame.getTableColumn();
        if (tableColumn != 255) {
            subTableReader.setColumn(tableColumn);
            mainScreen.refreshClock();
            // Page 2 of the main screen shows the clock, so only that page is redrawn here.
            if (currentScreen == mainScreen && mainScreen.getState() == 2) {
                protocol.updateLines(currentScreen);
            }
            protocol.setOutputBit(16, subTableReader.isActive());
            displayController.setCurrentText(subTableReader.getCurrentLabel());
        }
        // Only command 1 frames are dispatched; every other frame just restarts the accept
        // countdown below.
        if (frame.getCommand() == 1) {
            switch (frame.getAction()) {
                case 1:
                    handleInfoText(frame);
                    break;

                case 2:
                    handleStartWait(frame);
                    break;

                // Actions 16 to 19 carry info page parts; the main screen is redrawn only on pages
                // 0 and 1, which list them.
                case 16:
                case 17:
                case 18:
                case 19:
                    Log.d(TAG, "Info update empfangen");
                    protocol.notifyList(subTableReader.parseInfoPage(frame, offerManager));
                    if (currentScreen == mainScreen && mainScreen.getState() < 2) {
                        mainScreen.refreshLines();
                        protocol.updateLines(currentScreen);
                    }
                    break;

                case 10:
                    Log.d(TAG, "Info update empfangen");
                    protocol.notifyList(subTableReader.parseSequence(frame, offerManager));
                    if (currentScreen == mainScreen && mainScreen.getState() < 2) {
                        mainScreen.refreshLines();
                        protocol.updateLines(currentScreen);
                    }
                    break;

                // Action 8 carries the text that page 2 of the main screen shows.
                case 8:
                    Log.d(TAG, "Info Seite 3 Text empfangen");
                    String text = frame.getText();
                    mainScreen.setInputText(text);
                    displayController.setInfoText(text);
                    if (currentScreen == mainScreen && mainScreen.getState() == 2) {
                        protocol.updateLines(currentScreen);
                    }
                    break;

                // Print pages are queued in the spooler rather than printed here.
                case 47:
                    printSpooler.addPage(frame);
                    break;

                // A setup block is written into the setup data, then the position display is reset
                // to 0, 0.
                case 40:
                    setup.writeBlock(frame);
                    protocol.notifyPosition(0, 0);
                    break;

                // A block read is answered only when the setup returns data for it.
                case 41:
                    byte extra[] = setup.readBlock(frame);
                    if (extra != null)
                        radio.sendExtendedInfo(extra);
                    break;

                // Clears the alarm and resets the printer state; page 3 is refreshed only when a
                // printer client exists.
                case 5:
                    alarmFlag = false;
                    if (printer != null) {
                        printer.resetState();
                        refreshPaymentState();
                    }
                    break;

                // Returns early, so a clock frame does not restart the 300 s accept countdown.
                case 9:
                    Log.d(TAG, "Set Clock received");
                    return;

                case 6:
                    radio.sendStatus(true);
                    break;
            }
        }
        // Any other received frame pushes the next periodic status frame 300 s away.
        scheduleAcceptTimeout(true);
    }

    @Override
    public void onPrinterPressKeyToContinue(int state) {
        Log.d(TAG, "onPrinterPressKeyToContinue: "+state);
        if (state == 1) {
            if (currentScreen != statusScreen) {
                statusScreen.nestedScreen = currentScreen;
                currentScreen = statusScreen;
            }
            statusScreen.setMode(1);
            statusScreen.show();
            protocol.updateLines(currentScreen);
            setPanelMode(true);
        } else {
            if (currentScreen == statusScreen) {
                currentScreen = statusScreen.nestedScreen;
                currentScreen.show();
                protocol.updateLines(currentScreen);
            }
            setPanelMode(false);
        }
    }

    @Override
    public void cancelWait() {
        Log.d(TAG, "onPrinterPressKeyTimeOut: "+(currentScreen == statusScreen));
        if (currentScreen == statusScreen) {
            currentScreen = statusScreen.nestedScreen;
            currentScreen.show();
            protocol.updateLines(currentScreen);
        }
    }

    @Override
    public void onStatusChanged(TboxClient.CardStatus oldState, TboxClient.CardStatus newState) {
        refreshPaymentState();
        if (printer != null) {
            int state = printer.getState();
            if (state != lastPrinterState) {
                // The status string goes to the server only while the radio is connected.
                if (isPrinterReady()) {
                    String statusString = printer.getStatusString();
                    if (statusString != null) {
                        sendString(statusString);
                    }
                }
                if (toggleFuture != null) {
                    toggleFuture.cancel(true);
                    toggleFuture = null;
                }
                lastPrinterState = state;
                // State 3 turns output bit 2 off and state 1 turns it on; any other state starts a
                // 500 ms flash whose first tick turns the bit on, because refreshState is reset to
                // false just before.
                if (state == 3)
                    protocol.setOutputBit(2, false);
                else if (state == 1)
                    protocol.setOutputBit(2, true);
                else {
                    // flash for any other state
                    refreshState = false;
                    toggleFuture = scheduler.scheduleWithFixedDelay(() -> toggleDisplayState(),
                            0, 500, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * Refreshes the payment state if the main screen shows page 3.
     */
    private void refreshPaymentState() {
        // Only page 3 of the main screen shows the flags, location and radio status, so every flag
        // change calls this and it does nothing on other screens.
        if (currentScreen == mainScreen && mainScreen.getState() == 3) {
            mainScreen.updateFirstText(taxameterOn);
            mainScreen.updateSecondText(alarmFlag);
            mainScreen.updateThirdText(pttActive);
            mainScreen.updateFourthText(meterStopped);
            mainScreen.updateLocation(gps.getLastLocation());
            mainScreen.showInfoLine(radio.getStatus());
            protocol.updateLines(currentScreen);
        }
    }

    /**
     * Inverts the printer status flag and sends it to the panel.
     */
    private void toggleDisplayState() {
        // Each tick inverts the phase and sends it, so two ticks make one 1 s flash cycle.
        refreshState = !refreshState;
        protocol.setOutputBit(2, refreshState);
    }

    public void setFragmentVisible(app.device2.Screen type) {
        // Repeating the current type returns early, so the photo timer and activity time are not
        // reset.
        Log.d(TAG, "setFragmentVisible " + currentFragment + " -> " + type);
        if (currentFragment == type)
            return;

        // Leaving the main fragment drops a half-entered command and returns to the idle screen.
        if (currentFragment == app.device2.Screen.MAIN_FRAGMENT && currentScreen == commandScreen) {
            currentScreen = idleScreen;
            currentScreen.show();
            protocol.updateLines(currentScreen);
        }

        // The radio is told when the info fragment is hidden or shown, so it sends info page
        // updates only while the page is visible.
        if (currentFragment == app.device2.Screen.INFO_FRAGMENT && radio.isConnected()) {
            radio.setInfoVisible(false, offerManager);
        }

        if (type == app.device2.Screen.INFO_FRAGMENT) {
            if (radio.isConnected())
                radio.setInfoVisible(true, offerManager);
            refreshDisplay();
        }

        updatePhotoTimer(type != app.device2.Screen.DRIVER_FRAGMENT);
        currentFragment = type;
        setLastActionFragment(type);
    }

    /**
     * Loads the three configuration files before the radio connects, so the checksums sent on the
     * first connection in onFlag come from loaded data; switch reason 4 makes the radio reconnect
     * with flag 1.
     */
    public void open(Context owner, ObjectMapper objectMapper, int switchReason) {
        Log.d(TAG, "Chassis#open... " + switchReason);

        this.mapper = objectMapper;
        PackageInfo packageInfo = VsBoxTools.getPackageInfo();
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }

        // Shows a start-up text only when the idle screen has no lines yet, so reopening keeps
        // existing text.
        if (idleScreen.getLineCount() == 0) {
            idleScreen.setInitialText("***** VSBoxAPP *****\\Example Vendor\\\u00a9 2015-2023");
            protocol.updateLines(currentScreen);
        }

        subTableReader.load(owner);
        setup.load(owner);
        int reconnect = switchReason == 4 ? 1 : 0;
        positions.load(owner);
        gps.open(owner);
        // The driver card uses the mapper just stored and the radio for its messages.
        driverCard.init(mapper, radio);
        mainScreen.reset();

        if (offerManager != null) {
            offerManager.initialize(mapper, scheduler, this);
        }
        if (fastTrack != null) {
            fastTrack.init(mapper, scheduler, this);
        }
        // Started before the radio link: onFlag sends the camera's status once connected.
        cameraModule = CameraService.INSTANCE.start(TerminalApplication.getInstance(), objectMapper, gps);
        radio.connect(reconnect);
        protocol.notifyPosition(0, 0);
        // Called before the radio has a mobile id, it may return early; onFlag calls it again once
        // the link is up.
        startBluetoothTaxameter();
        if (keyState == null) {
            keyState = new IntentHandler();
        }

        BluetoothDiscovery.INSTANCE.startListening("chassis-power", EnumSet.of(BluetoothDiscovery.DiscoveryFilterType.POWER), keyState);
        SerialClient.INSTANCE.scheduleQuerySerial(scheduler);
    }

    /**
     * Updates the display layout.
     **/
    public void refreshDisplay() {
        // Sends the sub-table records and offers to the panel, then redraws the controller's
        // layout and status.
        if (subTableReader != null)
            protocol.notifyList(subTableReader.collectRecords(false, offerManager));
        displayController.refresh();
        displayController.showStatus();
    }

    /**
     * Sends the mobile id of the driver card, or an empty id if disabled.
     *
     * @param noToken true to send the mobile id
     * @return true if the request was sent
     */
    public boolean sendMobileId(boolean noToken) {
        // With true, the tag code must be exactly seven characters, sent after a 't' (for example
        // "t1234567"); with false, a bare "t" goes out. Both use key code 54.
        if (driverCard == null)
            return false;

        if (noToken) {
            String mobileId = driverCard.getTagCode();
            if (mobileId == null || mobileId.isEmpty() || (mobileId.length() != 7))
                return false;

            radio.sendKeyCode(54, 't' + mobileId);
        } else {
            radio.sendKeyCode(54, "t");
        }
        return true;
    }

    /**
     * @return power flags or null
     */
    public Integer getPowerFlags() {
        // Same setup byte that getActiveFragments reads as its fragment mask.
        return setup.data ==  null ? null :  setup.byteAt(4354);
    }

    public void requestAbortPayment() {
        try {
            Log.d(TAG, "requestAbortAppPayment()...");
            // Tells the server to abort the payment for this vehicle's mobile id; serialization
            // errors are only logged.
            ObjectNode req = mapper.createObjectNode();
            req.put("cmd", "abortPayment");
            req.put("mobileId", radio.getMobileId());
            radio.sendJson(mapper.writeValueAsString(req));
        } catch (JsonProcessingException ex) {
            Log.e(TAG, "requestAbortAppPayment: Exception", ex);
        }
    }

    public boolean isBluetoothConnected() {
        return driverCard != null && driverCard.isConnected();
    }

    /**
     * Amounts go out as integer cents: movePointRight(2).intValue() turns 12.34 into 1234, and
     * 12.345 into 1234 because intValue drops the fraction. Optional fields are added only when
     * present, and version only when above 0.
     */
    public void requestStartPayment(BigDecimal price, String readerCode, int version, BigDecimal tip, OperatingMode mode, JsonNode products) {
        try {
            Log.d(TAG, "requestStartPayment "+price);
            ObjectNode req = mapper.createObjectNode();
            req.put("cmd", "startPayment");
            req.put("mobileId", radio.getMobileId());
            req.put("betrag", price.movePointRight(2).intValue());
            if (readerCode != null) {
                req.put("readerCode", readerCode);
            }
            if (version > 0) {
                req.put("quittungArt", version);
            }
            if (tip != null) {
                req.put("tip", tip.movePointRight(2).intValue());
            }
            if (mode != null) {
                req.put("paymentMode", mode.name());
            }
            if (products != null)
                req.set("product", products);

            radio.sendJson(mapper.writeValueAsString(req));
        } catch (JsonProcessingException ex) {
            Log.e(TAG, "requestStartPayment", ex);
        }
    }

    /**
     * Resets the active transaction; not supported in this flavor.
     *
     * @param cbAction callback action
     */
    public void resetInvalidTransaction(Runnable cbAction) {
        Log.d(TAG, "Chassis#resetTransactionInvalidTask...");
        Log.e(TAG, "resetTransactionInvalidTask must not be called from flavor playstore");
    }

    /**
     * isPrinterReady checks the radio link, so command 129 goes out only while the radio is
     * connected.
     */
    public void sendAbortSignal() {
        if (isPrinterReady()) {
            radio.sendCommand(129, true);
        }
    }

    /**
     * Accepts or rejects a pending order by key.
     *
     * @return true if the key was consumed
     */
    public synchronized boolean acceptOrRejectKey(int key) {
        // Synchronized with ReleaseDriverTask, so a key press and the timeout cannot both answer
        // the same order.
        try {
            if (acceptFuture == null)
                return false;

            // Keys from '1' to 'A' (0x31 to 0x41) accept; '0' is not in the range.
            if (key > 0x30 && key <= 0x41) {
                // The 20 characters at setup offset 1913 list keys that must not accept; such a
                // key is consumed but changes nothing, for example a string holding '3' blocks key
                // '3'.
                String disabledKeys = setup.readString(1913, 20);
                int keyIndex = disabledKeys.indexOf(key);
                if (keyIndex >= 0) {
                    Log.d(TAG, String.format("acceptRejectOrder: key %c disabled", key));
                    return true;
                }
                // Any accepting key closes the window, but only in first-lines mode does it
                // unblank the display, move the order header to the idle screen and send response
                // 0.
                setWaitTimeout(0);
                if (firstLinesMode) {
                    displayController.navigateBack(true);
                    if (currentScreen == orderScreen) {
                        idleScreen.setText(orderScreen.getHeader());
                        idleScreen.show();
                        currentScreen = idleScreen;
                    }
                    displayController.setBlank(false);
                    firstLinesMode = false;
                    radio.sendOrderResponse(0);
                }
                // The key is consumed even when no first-lines order was waiting.
                return true;
            }
            // Key 243 rejects: in first-lines mode it returns to the idle screen and sends
            // response 1.
            if (key == 243) {
                setWaitTimeout(0);
                if (firstLinesMode) {
                    if (currentScreen == orderScreen) {
                        idleScreen.show();
                        currentScreen = idleScreen;
                    }
                    displayController.navigateBack(false);
                    firstLinesMode = false;
                    radio.sendOrderResponse(1);
                }
                return true;
            }
            return false;
        } finally {
            if (protocol != null) {
                protocol.updateLines(currentScreen);
            }
        }
    }

    /**
     * Beeps on the panel for a new offer.
     */
    public void playOfferSound() {
        protocol.sendMode(true);
    }

    public void sendNode(ObjectNode json, boolean binary) {
        radio.sendNode(mapper, json, binary);
    }

    public boolean addCameraSurface(Surface surface, CameraControl.SurfaceId id) {
        if (cameraModule != null)
            return cameraModule.addSurface(surface, id);
        Log.w(TAG, String.format("addCameraSurface: usbCameraManager null:%b securityCamera null:%b",
                cameraControl == null,
                getSecurityCamera() == null));
        return false;
    }

    public void sendString(String json) {
        radio.sendJson(json);
    }

    /**
     * Holds at most one accept window: any previous one is cancelled, and a positive delay starts
     * ReleaseDriverTask and switches the panel toggle on.
     */
    public void setWaitTimeout(int delay) {
        // Closing the window in first-lines mode unblanks the display that handleInfoText blanked.
        if (firstLinesMode && delay == 0)
            displayController.setBlank(false);

        if (acceptFuture != null) {
            acceptFuture.cancel(false);
            acceptFuture = null;
        }
        if (delay > 0) {
            protocol.notifyToggle(true);
            acceptFuture = scheduler.schedule(new ReleaseDriverTask(), delay, TimeUnit.MILLISECONDS);
        } else
            protocol.notifyToggle(false);
    }

    public void sendKeyStatus(int key, String scanCode) {
        radio.sendKeyCode(key, scanCode);
    }

    public void removeCameraSurface(CameraControl.SurfaceId id) {
        if (cameraModule != null)
            cameraModule.removeSurface(id);
    }

    public void onSurfaceChanged(CameraControl.SurfaceEvent event, boolean available) {
    }

    public void onCameraParams(CameraParams parameters) {
        if (cameraModule != null)
            cameraModule.setCameraParams(parameters);
    }

    public CameraParams getCameraParams() {
        return cameraModule == null ? null : cameraModule.getCameraParams();
    }

    /**
     * The abort command is sent before radio.close, because sendAbortSignal sends only while the
     * radio is connected.
     */
    public void close() {
        updatePhotoTimer(false);
        sendAbortSignal();
        if (keyState != null) {
            BluetoothDiscovery.INSTANCE.stopListening("chassis-power");
            keyState = null;
        }

        radio.close();
        gps.close();
        driverCard.release();
        if (printer != null)
            printer.close();
        printer = null;

        if (offerManager != null)
            offerManager.clear();

        if (fastTrack != null)
            fastTrack.stop();

        CameraService.INSTANCE.stop();
    }

    /**
     * Device states 10 and 11 enable or disable the printer device; states 100 to 199 are
     * forwarded with 100 subtracted, so 105 becomes event 5. Other values are ignored.
     */
    public void onPrinterEvent(int deviceState, int printerState) {
        if(deviceState == 10 || deviceState == 11) {
            if (printer != null)
                printer.setDeviceEnabled(deviceState == 10);
            return;
        }
        if(deviceState >= 100 && deviceState < 200) {
            if (printer != null)
                printer.onDeviceEvent(deviceState - 100, printerState);
        }
    }

    @Override
    public void onMessage(String msg) {
        if (protocol != null)
            protocol.notifyText(msg);
    }

    /**
     * Stores the fragment type and time of the last user activity.
     */
    public void setLastActionFragment(app.device2.Screen screen) {
        // Every fragment change counts as user activity and re-enables the last action.
        lastActionFragment = screen;
        lastActivityTime = System.currentTimeMillis();
        setLastActionEnabled(true);
    }

    /**
     * Enables or disables the last action.
     *
     * @param enabled true if enabled
     */
    public void setLastActionEnabled(boolean enabled) {
        if (enabled != lastActionEnabled) {
            Log.d(TAG, "setLastActionEnabled " + enabled);
            lastActionEnabled = enabled;
        }
    }

    @Override
    public void onProgress(int percent) {
        // Progress percentage is forwarded to the panel as a key notification.
        protocol.notifyKey(percent);
    }

    public void storeData(JsonNode json) throws UnsupportedEncodingException {
        if (driverCard != null)
            driverCard.storeData(json);
    }

    @Override
    public void onLoggedOn(boolean parked) {
        // Setup byte 4435 gives a delay in seconds; with a delay, DelayedTaxameterTask applies the
        // change later and only if it differs, while without one the state is set and sent at
        // once.
        int delay = setup.byteAt(4435);
        cancelIdleFuture();
        if (delay > 0) {
            delayedTaxameterFuture = scheduler.schedule(new DelayedTaxameterTask(parked), delay, TimeUnit.SECONDS);
        } else {
            meterStopped = parked;
            if (radio != null && radio.isConnected()) {
                radio.sendMeterState(taxameterOn, meterStopped);
            }
            refreshPaymentState();
        }
    }

    public OfferManager getOfferManager() {
        return offerManager;
    }

    public void onNodeReceived(JsonNode json) {
    }

    /**
     * The driver logged on or off at the server.
     */
    public void optitaxLogon(JsonNode json) {
        // Forwards the server's logon data to the driver card.
        driverCard.logon(json);
    }

    /**
     * Passes the server's request for a software update of the navigation device on to the TBox.
     */
    public void requestTomTomUpdate(int mode, int retries) {
        // Dropped when no printer client exists, because the request goes to the box and not to
        // the server.
        if (printer == null)
            return;
        ObjectNode req = mapper.createObjectNode();
        req.put("cmd", "tomtomUpdate");
        req.put("mode", mode);
        req.put("retries", retries);
        printer.sendJson(req);
    }

    /**
     * While the voice radio is in use, the push-to-talk key no longer accepts orders or releases
     * offers.
     */
    public void setMumbleMode(JsonNode json) {
        // A missing "active" field counts as false, so push-to-talk stays enabled.
        pttEnabled = !json.path("active").asBoolean(false);
    }

    /**
     * Asks the server for the info page again and redraws it.
     */
    public void flush() {
        if (radio.isConnected())
            radio.setInfoVisible(true, offerManager);
        refreshDisplay();
    }

    public void setMode(CameraControl.CameraMode mode, boolean selected) {
        if (cameraControl != null)
            cameraControl.setMode(mode, selected);
    }

    @Override
    public void onCardNumber(String cardNumber) {
        // Card numbers are ignored while the radio is down; an unreadable card releases the
        // printer's card read at once.
        if (radio != null && radio.isConnected()) {

            HexFrame key = new HexFrame();
            if (!key.loadFrame(cardNumber)) {
                if (printer != null)
                    printer.signalCardDone();
                return;
            }
            // The uptime offset is stored in the frame before the payment and receipt screens take
            // it as their source.
            key.setOffset(SystemClock.uptimeMillis());

            if (paymentScreen != null)
                paymentScreen.setTimer(key);
            if (receiptScreen != null)
                receiptScreen.setSource(key);

            // Stored before sending so onCommand can match the acknowledgement by reference.
            pendingKey = key;
            radio.sendKey(key);
            lastKey = key;
        }
    }

    @Override
    public void onFlag(boolean on) {
        // The flag drives output bit 1 and starts or stops the 300 s status countdown.
        lastActivityTime = System.currentTimeMillis();
        protocol.setOutputBit(1, on);
        protocol.notifyFlag(on);
        refreshDisplay();
        scheduleAcceptTimeout(on);
        if (on) {
            String host = radio.getHost();
            String mobileId = radio.getMobileId();
            radio.refreshSession();
            protocol.notifyPair(host, mobileId);

            SettingsFrame params = new SettingsFrame();

            // The mobile id is known once the link is up, so the printer client can start now.
            startBluetoothTaxameter();
            params.setSerialNumber(mobileId);
            // "%.3s" keeps at most three characters and "%04d" pads the version to four digits:
            // versionCode 57 gives "PLYAPP0057".
            params.setLabel(String.format(Locale.US, "%.3sAPP%04d", "PLY", versionCode));
            int reason = radio.getSwitchOnReason();
            params.setFlags(reason);
            Log.d(TAG, "DtSOn: switch on reason " + reason);
            // Read before sendSettings; only while the connect count is below 1 does the terminal
            // send the configuration checksums.
            boolean firstRun = radio.getConnectCount() < 1;
            radio.sendSettings(params);

            if (firstRun)
                sendConfigFiles();

            // A debug code of six comma-separated tokens starting with "ft", such as
            // "ft,42,host,5000,600,2", starts the fast-track tracker with uid, server, port,
            // maximum duration and version. The whole code is lowercased first, so the server name
            // is too, and bad numbers are only logged.
            try {
                String debugCode = VsBoxTools.getDebugCode().toLowerCase();
                String [] tokens = debugCode.split(",");
                if (tokens.length == 6 && "ft".equals(tokens[0])) {
                    ObjectNode jsonNode = mapper.createObjectNode();
                    jsonNode.put("uid", Long.parseLong(tokens[1]));
                    jsonNode.put("server", tokens[2]);
                    jsonNode.put("port", Integer.parseInt(tokens[3]));
                    jsonNode.put("maxDurationSec", Integer.parseInt(tokens[4]));
                    jsonNode.put("version", Integer.parseInt(tokens[5]));
                    fastTrack.start(jsonNode);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "onConnected#fasttracktest: ", e);
            }

            // The camera status is sent in binary form once the link is up, since the camera was
            // started before the connection in open.
            ObjectNode info = CameraService.INSTANCE.getStatusNode();
            if (info != null) {
                sendNode(info, true);
            }
        }
        refreshPaymentState();
    }

    @Override
    public void onResultCode(RequestFrame frame) {
        // Fills each outgoing status frame with the current flags and last GPS fix; frozen is true
        // on the main screen or while the info fragment shows.
        Location location = gps != null ? gps.getLastLocation() : null;
        boolean frozen = currentScreen == mainScreen | currentFragment == app.device2.Screen.INFO_FRAGMENT;
        frame.setStatusAndLocation(taxameterOn, alarmFlag, meterStopped, firstLinesMode, frozen, location);
    }

    @Override
    public void onScreenOpened(int delay, Screen screen) {
        if (secondaryStateFuture != null) {
            secondaryStateFuture.cancel(false);
            secondaryStateFuture = null;
        }
        if (delay > 0) {
            secondaryStateFuture = scheduler.schedule(new EndSecondaryStateTask(screen), delay, TimeUnit.MILLISECONDS);
        }
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public boolean isPrinterConnected() {
        return printer != null && printer.isConnected();
    }

    /**
     * Checks the radio link, not the printer box.
     */
    public boolean isPrinterReady() {
        return radio != null && radio.isConnected();
    }

    /**
     * Stores a file received from the server.
     **/
    @Override
    public void onRecord(String fileName, byte[] record, String fileMd5) {
        // The checksum is stored only after the file is written, so a failed write is not
        // recorded and the file is not reloaded.
        try (FileOutputStream fos = TerminalApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(record);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        storeMd5(fileName, fileMd5);

        // A new setup.bin can change setup byte 4352, so the printer client is started or torn
        // down again.
        if (fileName.equals("setup.bin")) {
            setup.reload();
            startBluetoothTaxameter();
            protocol.notifyPosition(0, 0);
        }
        if (fileName.equals("hp.sub")) subTableReader.reload();
        if (fileName.equals("logo.png")) {
            protocol.notifyStart();
        }
    }

    /**
     * @return security camera interface, always null
     */
    public HtmlFormatter getSecurityCamera() {
        return null;
    }

    /**
     * Stores the MD5 checksum of a file in the preferences.
     * @param file file name
     * @param checksum MD5 checksum
     */
    private void storeMd5(String file, String checksum) {
        if (checksum == null)
            return;

        SharedPreferences prefs = VsBoxTools.getSharedPreferences();
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MD5_"+file, checksum);
        editor.apply();
    }

    /**
     * Returns the stored MD5 checksum of a file.
     * @param file file name
     * @return MD5 checksum string or "missing"
     */
    private String getStoredMd5(String file) {
        SharedPreferences prefs = VsBoxTools.getSharedPreferences();
        if (prefs == null)
            return "missing";

        return prefs.getString("MD5_"+file, "missing");
    }

    /** A preview is allowed while the camera runs. */
    public boolean getSurfaceAllowed(CameraControl.SurfaceId id) {
        return getCameraError() == CameraModule.CameraError.NO_ERROR;
    }

    public boolean isTaxameterOn() {
        return taxameterOn;
    }

    public void updateOffers(JsonNode json) {
        if (offerManager != null)
            offerManager.handleResponse(json);
    }

    public boolean isVoucherEnabled() {
        // Setup byte 4353 equal to 1 enables vouchers; the same byte lets key 33 open the
        // taximeter screen in handleKey.
        if (setup != null) {
            int state = setup.byteAt(4353);
            return state == 1;
        }
        return false;
    }

    public SetupFile getSettings() {
        return setup;
    }

    /**
     * Reads position of local vehicle.
     *
     * @return Location or null if no GPS
     */
    public Location getLocation() {
        return gps == null ? null : gps.getLastLocation();
    }

    public void resetChassis() {
        displayController.onNext();
    }

    @Override
    public void onMcrData(String data) {
        Log.d(TAG, "MCR Data received: " + (data != null ? data.length() + " chars" : "null"));

        if (currentScreen == paymentScreen && paymentScreen.getState() == 0) {
            paymentScreen.setReference(data);
            if (data == null) {
                currentScreen = idleScreen;
                currentScreen.show();
            } else {
                paymentScreen.setState(1);
            }
            protocol.updateLines(currentScreen);
        }

        if (currentScreen == receiptScreen) {
            receiptScreen.setLabel(data);
            if (data != null) {
                radio.sendReceiptNumber(receiptScreen.buildReceipt());
            }
            currentScreen = idleScreen;
            currentScreen.show();
            protocol.updateLines(currentScreen);
        }
    }

    public void clearDisplay() {
        protocol.clearDisplay();
    }

    @Override
    public boolean sendBytes(byte[] bytes) {
        if (printer != null) {
            try {
                return printer.send(new String(bytes, "ISO8859-1"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onScreenClosed(int delay, Screen screen) {
        if (stateTimeoutFuture != null) {
            stateTimeoutFuture.cancel(false);
            stateTimeoutFuture = null;
        }
        if (delay > 0) {
            stateTimeoutFuture = scheduler.schedule(new ExpireStateTask(screen), delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Called when the taximeter is switched on or off.
     */
    @Override
    public void onSwitch(boolean taxOn) {
        taxameterOn = taxOn;
        if (radio != null && radio.isConnected()) {
            radio.sendTaxameterState(taxameterOn, meterStopped);
        }
        if (protocol != null)
            protocol.setOutputBit(8, !taxameterOn);
        if (taxOn) {
            Log.d(TAG, "Starting photo sequence onTaxameterChanged = true");
            int photoInterval = setup != null ? setup.byteAt(4439) : 0;
            if (photoInterval != 1) {
                showFragmentDelayed(app.device2.Screen.DRIVER_FRAGMENT, true);
            }
        } else {
            Log.d(TAG, "Cancel photo sequence onTaxameterChanged = false");
        }
        TaskRunner.INSTANCE.setTaxameterOn(taxOn);
        refreshPaymentState();
    }

    /**
     * @return the currently visible fragment type
     **/
    public app.device2.Screen getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onMovingChanged(boolean moving) {
    }

    @Override
    public void onPttChanged(boolean active) {
        Log.d(TAG, "onPttChanged: " + active);
        pttActive = active;
        if (protocol != null)
            protocol.setOutputBit(4, active);
        if (displayController != null && pttEnabled) {
            if (displayController.isBlank()) {
                acceptOrRejectKey(65);
            } else if (displayController.isLocked()) {
                switchToWait(true);
            }
        }
        refreshPaymentState();
    }

    @Override
    public void onLog(String text) {
    }

    @Override
    public void onAlarm() {
        if (radio != null && radio.isConnected()) {
            alarmFlag = true;
            radio.sendAlarm();
            refreshPaymentState();
        }
    }

    @Override
    public void onOtaProgress(String category, String message) {
        if (radio != null && radio.isConnected()) {
            ObjectNode req = mapper.createObjectNode();
            req.put("cmd", "otaprogress");
            req.put("category", category);
            req.put("message", message);
            try {
                radio.sendJson(mapper.writeValueAsString(req));
            } catch (JsonProcessingException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRawData(String data) {
        if (radio != null && radio.isConnected()) {
            radio.sendRawData(data);
        }
    }

    @Override
    public void onCommand(RequestFrame frame) {
        // Matches by reference, so only the same HexFrame instance sent in onCardNumber clears the
        // pending card; an equal but different object does not.
        if (pendingKey != null && frame.getUserData() == pendingKey) {
            pendingKey = null;
            if (printer != null)
                printer.signalCardDone();
        }
    }

    public HashMap getCounters() {
        // Keys are the setup offsets whose bytes are returned.
        HashMap counters =  new HashMap<>();
        counters.put(4436, setup.byteAt(4436));
        counters.put(4437, setup.byteAt(4437));
        counters.put(4352, setup.byteAt(4352));
        return counters;
    }

    /**
     * Returns the fragments that are enabled by the setup.
     */
    public HashMap getActiveFragments() {
        // Bits of setup byte 4354 select the fragments: 1 info, 2 driver, 4 payment (also forced
        // by the payment feature), 8 removes the main fragment, 0x10 voucher (also set by a
        // "voucher" debug code). A mask of 0x0B gives info and driver without main. Values are
        // null, so the map works as a set, and it stays empty without a setup.
        HashMap fragments = new HashMap<>();
        if (setup != null) {
            fragments.put(app.device2.Screen.MAIN_FRAGMENT, null);
            int mask = setup.byteAt(4354);
            if (PaymentFeature.INSTANCE.isEnabled()) {
                mask |= 4;
            }
            if ((mask & 1) > 0) {
                fragments.put(app.device2.Screen.INFO_FRAGMENT, null);
            }
            if ((mask & 2) > 0) {
                fragments.put(app.device2.Screen.DRIVER_FRAGMENT, null);
            }
            if ((mask & 4) > 0) {
                fragments.put(app.device2.Screen.PAYMENT_FRAGMENT, null);
            }
            if ((mask & 8) > 0) {
                fragments.remove(app.device2.Screen.MAIN_FRAGMENT);
            }
            if ((mask & 0x10) > 0 || VsBoxTools.containsDebugCode("voucher")) {
                fragments.put(app.device2.Screen.VOUCHER_FRAGMENT, null);
            }
        }
        return fragments;
    }

    public CameraModule.CameraError getCameraError() {
        return cameraModule == null ? CameraModule.CameraError.ERROR_CAMERA_NOT_CONNECTED : cameraModule.getError();
    }

    public void postMessage(int what, Object data) {
        if (protocol != null)
            protocol.notifyValue(what, data);
    }

    /**
     * Redraws at once so a newly attached listener receives the current lines.
     */
    public void setListener(TerminalListener listener) {
        protocol.setListener(listener);
        terminal = listener instanceof welvorix.sboxapp.TerminalService ? (welvorix.sboxapp.TerminalService) listener : null;
        if (listener != null)
            protocol.updateLines(currentScreen);
    }

    /**
     * Called from the GpsReceiver on location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Status frames and fast-track positions go out only while connected, and the GPS receiver
        // decides whether this fix is worth a status frame.
        if (radio.isConnected()) {
            if (gps.shouldReport(location)) {
                radio.sendStatus(false);
            }
            if (fastTrack != null) fastTrack.onLocationChanged(location);
        }

        refreshPaymentState();
        protocol.notifyOpen();
    }

    public void sendBluetoothNode(JsonNode json) {
        if (driverCard != null) driverCard.sendNode(json);
    }

    public void clearKeypad() {
        // Resumes a print job that the spooler paused.
        printSpooler.resume();
    }

    public void reconnectServer() {
        Log.d(TAG,"ReConnectServer...");
        // Flag 0, unlike open with switch reason 4.
        radio.connect(0);
    }

    /**
     * Runs on a scheduler thread; the screen expires even when it is no longer current, but it is
     * redrawn only if it still is.
     */
    private class ExpireStateTask implements Runnable {
        private final Screen screen;

        ExpireStateTask(Screen screen) {
            this.screen = screen;
        }

        @Override
        public void run() {
            screen.expire();
            if (currentScreen == screen) {
                protocol.updateLines(screen);
            }
            stateTimeoutFuture = null;
        }
    }

    /**
     * Resets the screen, and if it is the current idle screen, sends its pending notification
     * before redrawing.
     */
    private class EndSecondaryStateTask implements Runnable {
        private final Screen screen;

        EndSecondaryStateTask(Screen screen) {
            this.screen = screen;
        }

        @Override
        public void run() {
            screen.reset();
            if (currentScreen == screen) {
                if (currentScreen == idleScreen && idleScreen.hasNotification()) {
                    idleScreen.setNotification(false);
                    protocol.notifyCommand(idleScreen.getNotification());
                }
                protocol.updateLines(screen);
            }
            secondaryStateFuture = null;
        }
    }

    private class ReturnToMainTask implements Runnable {
        @Override
        public void run() {
            switchToMenu();
        }
    }

    /**
     * Ends the free offer display after its timeout.
     */
    private class FreeOfferTimeoutTask implements Runnable {
        /**
         * Returns to the screen stored in handleStartWait only if the info screen is still shown;
         * the display is unlocked in any case.
         */
        @Override
        public void run() {
            actionFuture = null;
            if (currentScreen == infoScreen) {
                currentScreen = infoScreen.getNextScreen();
                currentScreen.show();
                protocol.updateLines(currentScreen);
            }
            displayController.setLocked(false);
            displayController.setMode(MessageType.PREVIOUS_MODE);
        }
    }

    /**
     * Wait timeout for order acceptance
     */
    private class ReleaseDriverTask implements Runnable {
        @Override
        public void run() {
            // On timeout in first-lines mode the order is answered with response 2 and the display
            // goes back; outside that mode only the toggle is cleared.
            synchronized (ServiceHandle.this) {
                protocol.notifyToggle(false);
                if (firstLinesMode) {
                    firstLinesMode = false;
                    displayController.navigateBack(false);
                    radio.sendOrderResponse(2);
                    if (currentScreen == orderScreen) {
                        currentScreen = idleScreen;
                        currentScreen.show();
                        protocol.updateLines(currentScreen);
                    }
                }
                acceptFuture = null;
            }
        }
    }

    private class EnableAcceptTask implements Runnable {
        @Override
        public void run() {
            // Sends a status frame and restarts the 300 s countdown, which makes the status
            // periodic.
            radio.sendStatus(true);
            scheduleAcceptTimeout(true);
        }
    }

    /**
     * Applies the meter-stopped value chosen in onLoggedOn after the delay, sending it only if it
     * differs from the current value.
     */
    private class DelayedTaxameterTask implements Runnable {
        private final boolean enabled;
        DelayedTaxameterTask(boolean value) {
            enabled = value;
        }
        @Override
        public void run() {
            if (enabled != meterStopped) {
                meterStopped = enabled;
                if (radio.isConnected()) {
                    radio.sendMeterState(taxameterOn, meterStopped);
                }
                refreshPaymentState();
            }
        }
    }

    private class UploadLogoTask implements Runnable {
        @Override
        public void run() {
            if (radio != null && radio.isConnected()) {
                radio.sendFileMd5("logo.png", getStoredMd5("logo.png"));
            }
        }
    }

    private class IntentHandler implements BluetoothDiscovery.DiscoveryListener {
        @Override
        public boolean onDiscoveryEvent(Intent intent, boolean powerDrop) {
            // Every discovery event is treated as a power or battery intent.
            handlePowerIntent(intent);
            return false;
        }
    }

    /**
     * Updates the power supply state from a power or battery intent.
     * @param intent power supply intent received
     */
    private void handlePowerIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        // Other actions leave both values unchanged but still go through the state check below.
        switch (intent.getAction()) {
            case Intent.ACTION_POWER_CONNECTED:
                powerConnected = true;
                break;

            case Intent.ACTION_POWER_DISCONNECTED:
                powerConnected = false;
                break;

            case Intent.ACTION_BATTERY_CHANGED:
                powerConnected = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) > 0;
                // Level scaled to percent: level 45 with scale 50 gives 90; missing extras count
                // as 100 of 100.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100)*100/intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                break;
        }
        Log.v(TAG, String.format("power %b %d%%", powerConnected, batteryLevel));
        // State 1 when plugged in or above 80 %: plugged at 60 % gives 1, unplugged at 85 % gives
        // 1, unplugged at exactly 80 % gives 0. powerState starts at -1, so the first intent
        // always applies the state to GPS and printer.
        int state = (batteryLevel > 80 || powerConnected) ? 1 : 0;
        if (state != powerState) {
            Log.i(TAG, "New power supply state " + (state != 0));
            powerState = state;
            if (gps != null)
                gps.setFastRate(state != 0);
            if (printer != null)
                printer.setPowerSupply(state != 0);
        }
    }

    private void showFragmentDelayed(app.device2.Screen type, boolean photo) {
        // The terminal page flips to the fragment (message 29 of the activity's handler).
        android.os.Handler handler = terminal == null ? null : terminal.getHandler();
        // Without an attached TerminalService the request is dropped; arg1 carries the fragment
        // ordinal and arg2 the photo flag.
        if (handler != null)
            handler.obtainMessage(29, type.ordinal(), photo ? 1 : 0).sendToTarget();
    }

    /**
     * Shows the driver fragment. Called by the photo timer.
     */
    private void showDriverFragment() {
        showFragment(app.device2.Screen.DRIVER_FRAGMENT);
    }

    private void showFragment(app.device2.Screen type) {
        showFragmentDelayed(type, false);
    }

    /**
     * Synchronized because open, onFlag and onRecord all call it, and it creates or closes the
     * shared printer client.
     */
    private synchronized void startBluetoothTaxameter() {
        Log.d(TAG, "startTaxameterBt");
        if (radio == null)
            return;

        String mobileId = radio.getMobileId();
        if (mobileId == null)
            return;

        // When setup byte 4352 is not 2, any running client is detached from PrinterSupport and
        // closed.
        if (setup.byteAt(4352) != 2 && defaultKey == null) {
            if (printer != null) {
                PrinterSupport.INSTANCE.setPrinterListener(null);
                printer.close();
                printer = null;
            }
            return;
        }

        // Created once and kept across calls; later calls only update the mobile id.
        if (printer == null) {
            printer = new TboxClient();
            printer.setListener(this);
            printer.setScheduler(scheduler);
            printer.setMapper(mapper);
            PrinterSupport.INSTANCE.setPrinterListener(printer);
        }

        // The client connects only when setMobileId returns true.
        if (printer.setMobileId((String) Defaults.firstNonNull(defaultKey, mobileId))) {
            printer.connect();
        }
    }

    /**
     * Closes the accept window and the pending return timer, ends temporary text mode and restores
     * the screen stored in messageScreen.
     */
    public void switchToMenu() {
        setWaitTimeout(0);
        if (cancelReturnFuture != null) {
            cancelReturnFuture.cancel(false);
            cancelReturnFuture = null;
        }
        if (displayController != null && displayController.getMode() == MessageType.TEMP_TEXT) {
            displayController.setMode(MessageType.PREVIOUS_MODE);
        }
        currentScreen = messageScreen.getScreen();
        currentScreen.show();
        protocol.updateLines(currentScreen);
    }

    /**
     * The 5 s return runs switchToMenu, which restores the screen that was current before the
     * message.
     */
    private void scheduleReturnToMain() {
        cancelReturnFuture = scheduler.schedule(new ReturnToMainTask(), 5000, TimeUnit.MILLISECONDS);
    }

    private boolean isMenuState() {
        return currentScreen == messageScreen;
    }

    private boolean isWaitState() {
        return currentScreen == infoScreen;
    }

    /** returns true if the preference flag is not set */
    private boolean isFirstRunPending() {
        // No preferences count as not pending, so no accept window opens for free offers.
        SharedPreferences sharedPreferences = VsBoxTools.getSharedPreferences();
        if (sharedPreferences == null)
            return false;
        return !sharedPreferences.getBoolean(VsBoxTools.getResourceString(2131886331), false);
    }

    /**
     * Closes any accept window, stops the free offer timeout, unlocks the display and restores the
     * screen stored when the offer arrived; with released true the server gets response 3.
     */
    public void switchToWait(boolean released) {
        setWaitTimeout(0);
        if (actionFuture != null) {
            actionFuture.cancel(false);
            actionFuture = null;
        }
        if (displayController != null) {
            displayController.setLocked(false);
            displayController.setMode(MessageType.PREVIOUS_MODE);
        }
        // Calls show() on the restored screen but not protocol.updateLines.
        currentScreen = infoScreen.getNextScreen();
        currentScreen.show();
        if (released) {
            radio.sendOrderResponse(3);
        }
    }

    public HexFrame getLastSample() {
        return lastKey;
    }

    /**
     * Sends received buttons to state-specific screen handler.
     *
     * @return true if event was consumed
     */
    public boolean handleKey(int key) {
        try {
            // Keys are masked to 0 to 255 before all comparisons.
            key = key & 0xff;
            // The totals screen consumes every key: '1' to '9' pick a line whose length selects
            // payment, receipt, card entry or status; 243 returns to idle.
            if (currentScreen == totalsScreen) {
                if (key >= '1' && key <= '9') {
                    int target = totalsScreen.readLineLength(key - '1');
                    switch (target) {
                        case 1:
                            currentScreen = paymentScreen;
                            currentScreen.reset();
                            currentScreen.show();
                            // Payment and receipt screens wait for card data, so the printer
                            // client is told to prepare a card read.
                            if (printer != null) {
                                printer.prepareCardRead();
                            }
                            break;
                        case 2:
                            currentScreen = receiptScreen;
                            currentScreen.reset();
                            currentScreen.show();
                            if (printer != null) {
                                printer.prepareCardRead();
                            }
                            break;
                        case 3:
                            currentScreen = cardEntryScreen;
                            currentScreen.reset();
                            currentScreen.show();
                            break;
                        case 4:
                            if (currentScreen != statusScreen) {
                                statusScreen.nestedScreen = idleScreen;
                                currentScreen = statusScreen;
                            }
                            // Status mode 3 is used while the spooler is busy, mode 2 otherwise.
                            if (!printSpooler.isBusy()) {
                                statusScreen.setMode(2);
                            } else {
                                statusScreen.setMode(3);
                            }
                            statusScreen.show();
                            break;
                    }
                    return true;
                }
                if (key == 243) {
                    currentScreen = idleScreen;
                    currentScreen.show();
                }
                return true;
            }

            // The info screen consumes every key: '2' to '9' release the offer with response 3,
            // 243 just leaves it, and any other key does nothing.
            if (currentScreen == infoScreen) {
                if (key > '1' && key <= '9') {
                    switchToWait(true);
                } else if (key == 243) {
                    switchToWait(false);
                }
                return true;
            }

            // An open accept window takes keys before the current screen's own handler.
            if (acceptOrRejectKey(key)) {
                return true;
            }
            if (currentScreen.onKey(key)) {
                return true;
            }
            // A key the status screen did not handle leaves it; on page 1 the spooler is resumed
            // and the key is consumed.
            if (currentScreen == statusScreen) {
                int page = statusScreen.getMode();
                currentScreen = statusScreen.nestedScreen != statusScreen ? statusScreen.nestedScreen : idleScreen;
                currentScreen.show();
                if (page == 1) {
                    if (printSpooler != null) {
                        printSpooler.resume();
                    }
                    return true;
                }
            }
            if (currentScreen == idleScreen) {
                if (key == 33 && setup != null && setup.byteAt(4353) == 1) {
                    currentScreen = taximeterScreen;
                    currentScreen.reset();
                    currentScreen.show();
                    return true;
                }

                // Result 1 opens command entry, 2 the main screen, 3 the message screen with a 5 s
                // return, 4 digit entry and 5 totals; other results fall through.
                int subState = commandScreen.handleIdleKey(key, idleScreen);
                if (subState == 1) {
                    currentScreen = commandScreen;
                    return true;
                } else if (subState == 2) {
                    mainScreen.reset();
                    currentScreen = mainScreen;
                    if (mainScreen.checkInterval(true)) {
                        radio.setInfoVisible(true, offerManager);
                    }
                    return true;
                } else if (subState == 3) {
                    messageScreen.setScreen(currentScreen);
                    currentScreen = messageScreen;
                    currentScreen.show();
                    scheduleReturnToMain();
                    return true;
                } else if (subState == 4) {
                    currentScreen = digitEntryScreen;
                    currentScreen.reset();
                    return true;
                } else if (subState == 5) {
                    currentScreen = totalsScreen;
                    currentScreen.reset();
                    return true;
                }
            }
            if (currentScreen == mainScreen) {
                // Key 244 moves to the next main page, returning to idle after the last one; key
                // 243 leaves at once but is not reported as consumed.
                if (key == 244) {
                    int page = mainScreen.nextState();
                    if (page == 0) {
                        currentScreen = idleScreen;
                        currentScreen.show();
                        if (mainScreen.checkInterval(false)) {
                            radio.setInfoVisible(false, offerManager);
                        }
                    } else if (mainScreen.getState() == 3) {
                        refreshPaymentState();
                    }
                    return true;
                } else if (key == 243) {
                    currentScreen = idleScreen;
                    currentScreen.show();
                    if (mainScreen.checkInterval(false)) {
                        radio.setInfoVisible(false, offerManager);
                    }
                }
            }
            if (currentScreen == taximeterScreen) {
                // Key 33 or 243 closes the taximeter screen; a key accepted by selectState
                // switches the taximeter through onSwitch.
                if (key == 33 || key == 243) {
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                } else if (taximeterScreen != null && taximeterScreen.selectState(key)) {
                    onSwitch(taximeterScreen.getPaid());
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                }
            }

            if (currentScreen == commandScreen) {
                if (key == 243) {
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                } else if (key == 245) {
                    // Key 245 sends the entered command's key id and scan code.
                    byte key_id = commandScreen.getKeyId();
                    String scanCode = commandScreen.getScanCode();
                    radio.sendKeyCode(key_id, scanCode);
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                }
            }
            if (currentScreen == digitEntryScreen) {
                if (key == 243) {
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                } else if (key == 245) {
                    // Key 245 sends the entered digits.
                    byte[] quantity = digitEntryScreen.encodeLines();
                    radio.sendDigits(quantity);
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                }
            }
            if (currentScreen == cardEntryScreen) {
                if (key == 243) {
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                } else if (key == 245) {
                    // Key 245 sends the entered card data.
                    ByteGrid screenNumber = cardEntryScreen.buildResult();
                    radio.sendCardData(screenNumber);
                    currentScreen = idleScreen;
                    currentScreen.show();
                    return true;
                }
            }
            if (currentScreen == paymentScreen) {
                if (key == 243) {
                    // Cancelling before card data arrived (state 0) also aborts the printer's card
                    // read.
                    if (paymentScreen.getState() == 0) {
                        currentScreen = idleScreen;
                        currentScreen.show();
                        if (printer != null) {
                            printer.abortCardRead();
                        }
                    } else {
                        currentScreen = idleScreen;
                        currentScreen.show();
                    }
                    return true;
                } else if (key == 245) {
                    // Confirming works only in state 1 at step 2; the mode depends on the setup's
                    // reader check, and a null payment state sends nothing but still returns to
                    // idle.
                    if (paymentScreen.getState() == 1 && paymentScreen.getStep() == 2) {
                        TerminalState state = paymentScreen.buildPayment();
                        if (state != null) {
                            if (setup.hasPayworksReader()) {
                                state.setMode(OperatingMode.MODE_UNKNOWN);
                            } else {
                                state.setMode(OperatingMode.MODE_PORTI_MCR);
                            }
                            radio.sendPaymentState(state);
                        }
                        currentScreen = idleScreen;
                        currentScreen.show();
                        return true;
                    }
                }
            }
            if (currentScreen == receiptScreen && key == 243) {
                currentScreen = idleScreen;
                currentScreen.show();
                if (printer != null) {
                    printer.abortCardRead();
                }
                return true;
            }
            return false;
        } finally {
            // Runs on every path, so a pending idle notification is sent and the panel is redrawn
            // after any key.
            if (currentScreen == idleScreen && idleScreen.hasNotification()) {
                idleScreen.setNotification(false);
                protocol.notifyCommand(idleScreen.getNotification());
            }
            protocol.updateLines(currentScreen);
        }
    }

}
