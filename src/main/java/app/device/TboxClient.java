/*
 * Keeps one RFCOMM connection to the bonded TBox and moves framed messages both ways. Callers
 * write frames through the synchronized write, and a reader thread per socket parses incoming
 * frames and hands them to onFrame. onFrame routes them to the print queue, a running firmware
 * updater or the listener. connect and the reconnect timer both end in openSocket, which runs off
 * the caller's thread. A failed write, a failed attempt or the end of the read loop goes through
 * connectionLost, which schedules another attempt unless close set closed; output doubles as the
 * connected flag.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.device2.PrinterSupport;
import tbox.ota.OtaListener;
import tbox.ota.OtaUpdater;

/**
 * Link to the Bluetooth TBox (taximeter, card reader and printer) over an RFCOMM socket. The box
 * is the bonded device whose name contains the mobile id of the radio.
 * <p>
 * Every message is a frame: STX (2), type, payload length (two bytes, big-endian), payload
 * (ISO-8859-1), ETX (3). Types: 1 raw data, 2 plain text command or acknowledge, 3 named binary
 * data (name, a zero byte, data), 15 JSON. JSON messages from the box carry "cmd" and are passed
 * to the listener; all other text goes to the listener as raw data for the server.
 */
public class TboxClient {

    private static final String TAG = "TboxClient";
    /**
     * Service record UUID that openSocket passes to createRfcommSocketToServiceRecord to open the
     * serial channel of the box.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Type byte written as the second byte of each frame by write and read back the same way by
     * readLoop; onFrame treats only TEXT and JSON specially.
     */
    public static final int TYPE_RAW = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_DATA = 3;
    public static final int TYPE_JSON = 15;

    /** Connection and card reader state; code is the value getState reports. */
    public enum CardStatus {
        /**
         * connect sets CONNECTING, a successful openSocket READY, prepareCardRead READING,
         * connectionLost ERROR and close OFF; READING returns to READY on abortCardRead,
         * signalCardDone or an mcr event, and UNKNOWN is only the initial value.
         */
        UNKNOWN(0), READY(1), CONNECTING(2), OFF(3), READING(4), ERROR(5);

        public final int code;

        CardStatus(int code) {
            this.code = code;
        }
    }

    /** One document queued for the TBox printer. */
    public static class PrinterCommand {
        public final String parameter;

        public PrinterCommand(String parameter) {
            this.parameter = parameter;
        }
    }

    /** One message received from the box. */
    public static class Frame {
        public final int type;
        /**
         * Decoded as ISO-8859-1, so each received byte maps to exactly one char and binary content
         * survives.
         */
        public final String payload;

        public Frame(int type, String payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    private TboxListener listener;
    private ScheduledExecutorService scheduler;
    private ObjectMapper mapper = new ObjectMapper();
    private String mobileId;
    private BluetoothSocket socket;
    private OutputStream output;
    private Thread reader;
    /**
     * Pending retry set by connectionLost; only touched while holding this object's lock, and
     * cleared by the retry task itself before it calls openSocket.
     */
    private ScheduledFuture reconnectFuture;
    /**
     * Volatile because the reader thread checks it on every loop pass and openSocket checks it
     * after a blocking connect; close sets it, connect clears it.
     */
    private volatile boolean closed;
    /**
     * Changed through setStatus from caller, connect and reader threads without a lock.
     */
    private CardStatus status = CardStatus.UNKNOWN;
    private boolean debug;
    /**
     * Remembered so openSocket can send the power state again after every new connection.
     */
    private boolean powerSupply;
    /**
     * Holds at most 16 print documents; send refuses more instead of blocking.
     */
    private final ArrayBlockingQueue<PrinterCommand> printerQueue = new ArrayBlockingQueue<>(16);
    /**
     * Non-null while a firmware update runs; onFrame reads it on the reader thread to divert the
     * box's frames.
     */
    private volatile OtaUpdater ota;

    public void setListener(TboxListener listener) {
        this.listener = listener;
    }

    public void setScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    public void setMapper(ObjectMapper mapper) {
        // A null argument is ignored, so mapper is never null and getStatusString, sendJson and
        // onFrame use it without a check.
        if (mapper != null)
            this.mapper = mapper;
    }

    /**
     * @return true if the id changed, so the caller connects again
     */
    public synchronized boolean setMobileId(String id) {
        // Example: the same id while connected gives false; the same id after the link dropped
        // gives true, so the caller reconnects; null is ignored. The method only stores the id and
        // does not connect.
        if (id == null || id.equals(mobileId) && isConnected())
            return false;
        mobileId = id;
        return true;
    }

    /** Connects in the background; a failed attempt is repeated every 10 seconds until close. */
    public synchronized void connect() {
        // Cleared first so openSocket, which checks closed after its blocking connect, keeps the
        // new socket instead of discarding it.
        closed = false;
        // Dropping the socket makes its old reader see a replaced socket, so that reader does not
        // call connectionLost.
        closeSocket();
        setStatus(CardStatus.CONNECTING);
        Runnable task = this::openSocket;
        // openSocket blocks in BluetoothSocket.connect, so it never runs on the caller's thread.
        if (scheduler != null)
            scheduler.execute(task);
        else
            new Thread(task, TAG).start();
    }

    public synchronized void close() {
        closed = true;
        if (reconnectFuture != null) {
            // cancel(false) does not interrupt an attempt already running; that attempt sees
            // closed after connecting and closes its socket itself.
            reconnectFuture.cancel(false);
            reconnectFuture = null;
        }
        closeSocket();
        setStatus(CardStatus.OFF);
    }

    public boolean isConnected() {
        // output is set only after a successful connect and cleared first by closeSocket, which is
        // why it serves as the connected flag.
        return output != null;
    }

    public int getState() {
        return status.code;
    }

    /**
     * @return the state as a JSON telegram for the server, or null without a mapper
     */
    public String getStatusString() {
        ObjectNode node = mapper.createObjectNode();
        node.put("cmd", "tboxStatus");
        node.put("mobileId", mobileId);
        node.put("state", status.name());
        try {
            // A null mobileId is written as JSON null; only a serialization failure returns null.
            return mapper.writeValueAsString(node);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Queues data for the printer and starts printing it unless a document is in progress.
     */
    public boolean send(String data) {
        // False when not connected or when 16 documents are already queued; offer never blocks.
        if (!isConnected() || !printerQueue.offer(new PrinterCommand(data)))
            return false;
        // Asks PrinterSupport for the next block with false as the flag; the PRINTOK answer in
        // onFrame asks again with true, which is how later blocks follow.
        onPrinterReady();
        return true;
    }

    /** Sends the next print block when the printer can take a new document. */
    public void onPrinterReady() {
        try {
            String cmd = PrinterSupport.INSTANCE.nextPrintCommand(printerQueue, false);
            if (cmd != null)
                sendCommand(cmd);
        } catch (IOException e) {
            Log.e(TAG, "onPrinterReady", e);
        }
    }

    /**
     * Starts a firmware update of the box. While it runs, the box's text answers and JSON events
     * go to the updater; its states, messages and errors reach the listener as onOtaProgress.
     */
    public void startOta(String firmwareId, boolean allowDowngrade) {
        // Published in ota before start, so frames the box sends while the update starts already
        // reach the updater.
        OtaUpdater updater = new OtaUpdater();
        updater.setExecutor(scheduler);
        updater.setMapper(mapper);
        updater.setClient(this);
        ota = updater;
        updater.start(firmwareId, new OtaListener() {
            @Override
            public void onStateChanged(String state) {
                progress("state", state);
            }

            @Override
            public void onMessage(String message) {
                progress("message", message);
            }

            @Override
            public void onError(String error) {
                progress("error", error);
            }

            @Override
            public void onFinished() {
                // Clears ota only if no newer update replaced this one meanwhile, so a second
                // startOta keeps its routing.
                if (ota == updater)
                    ota = null;
                progress("finished", "");
            }
        }, allowDowngrade);
    }

    private void progress(String category, String message) {
        // Local copy, so a concurrent setListener(null) cannot strike between the check and the
        // call.
        TboxListener l = listener;
        if (l != null)
            l.onOtaProgress(category, message);
    }

    public void setDebug(boolean on) {
        // Set before sending, so write already logs the "debug on" frame itself, while the "debug
        // off" frame is not logged.
        debug = on;
        sendCommand(on ? "debug on" : "debug off");
    }

    public void setHaleMode(String mode) {
        sendCommand("halemode " + mode);
    }

    /** Clears alarm and printer state on the box. */
    public void resetState() {
        sendCommand("reset");
    }

    public void setDeviceEnabled(boolean enabled) {
        sendCommand(enabled ? "device on" : "device off");
    }

    public void onDeviceEvent(int event, int printerState) {
        sendCommand("event " + event + " " + printerState);
    }

    public void prepareCardRead() {
        // READING is entered only if the frame was written; when disconnected the status stays as
        // it was.
        if (sendCommand("mcr start"))
            setStatus(CardStatus.READING);
    }

    public void abortCardRead() {
        sendCommand("mcr abort");
        // Only READING falls back to READY, so an ERROR, OFF or CONNECTING set meanwhile is not
        // overwritten.
        if (status == CardStatus.READING)
            setStatus(CardStatus.READY);
    }

    public void signalCardDone() {
        sendCommand("card done");
        if (status == CardStatus.READING)
            setStatus(CardStatus.READY);
    }

    public void setPowerSupply(boolean supplied) {
        // Stored even when the send fails, because openSocket sends the stored value after the
        // next connect.
        powerSupply = supplied;
        sendCommand(supplied ? "power 1" : "power 0");
    }

    public boolean sendJson(ObjectNode node) {
        try {
            // Encoded as ISO-8859-1 like the rest of the protocol; getBytes turns characters
            // outside that set into '?'.
            return write(TYPE_JSON, mapper.writeValueAsString(node).getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Log.e(TAG, "sendJson", e);
            return false;
        }
    }

    public boolean sendCommand(String command) {
        return write(TYPE_TEXT, command.getBytes(StandardCharsets.ISO_8859_1));
    }

    public boolean sendData(String name, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // name.length() equals the byte count because ISO-8859-1 gives one byte per char. Example:
        // name "ab" and data {7, 8} give the payload 'a', 'b', 0, 7, 8.
        out.write(name.getBytes(StandardCharsets.ISO_8859_1), 0, name.length());
        out.write(0);
        out.write(data, 0, data.length);
        return write(TYPE_DATA, out.toByteArray());
    }

    /**
     * Synchronized so frames from different threads never interleave on the stream and output
     * cannot be cleared in the middle of a write.
     */
    private synchronized boolean write(int type, byte[] payload) {
        if (output == null)
            return false;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 5);
            out.write(2);
            out.write(type);
            // High byte, then low byte; ByteArrayOutputStream.write keeps only the low 8 bits of
            // its int. Example: 300 bytes give 1 and 44, which readLoop joins as (1 << 8) | 44 =
            // 300.
            out.write(payload.length >> 8);
            out.write(payload.length & 0xFF);
            out.write(payload, 0, payload.length);
            out.write(3);
            output.write(out.toByteArray());
            output.flush();
            if (debug)
                Log.d(TAG, "sent type " + type + ": " + payload.length + " bytes");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write", e);
            // A write error counts as a lost link; connectionLost takes the same monitor, which is
            // reentrant.
            connectionLost();
            return false;
        }
    }

    private BluetoothDevice findDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mobileId == null)
            return null;
        // Picks the first bonded device whose name contains the id; if several match, the
        // iteration order of getBondedDevices decides.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName();
            if (name != null && name.contains(mobileId))
                return device;
        }
        return null;
    }

    private void openSocket() {
        try {
            BluetoothDevice device = findDevice();
            // A missing device becomes an IOException, so it takes the same retry path as a failed
            // connect.
            if (device == null)
                throw new IOException("no bonded TBox for " + mobileId);
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until connected or failed, outside the lock so close and write are not held
            // up meanwhile.
            s.connect();
            synchronized (this) {
                // close may have run during the blocking connect; the new socket is then discarded
                // and no reader is started.
                if (closed) {
                    s.close();
                    return;
                }
                // Drops any socket that is still set before storing the new one.
                closeSocket();
                socket = s;
                output = s.getOutputStream();
            }
            Log.i(TAG, "connected to " + device.getAddress());
            setStatus(CardStatus.READY);
            // Sends the stored power state right after each connect.
            sendCommand(powerSupply ? "power 1" : "power 0");
            // Each socket gets its own reader thread, given s so it can later tell whether its
            // socket is still current.
            reader = new Thread(() -> readLoop(s), TAG + "-reader");
            reader.start();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "connect failed: " + e.getMessage());
            connectionLost();
        }
    }

    private synchronized void closeSocket() {
        // Cleared first, so isConnected turns false and write refuses frames before the socket is
        // closed.
        output = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
            socket = null;
        }
    }

    private synchronized void connectionLost() {
        closeSocket();
        // After close there is no status change and no retry, so close keeps OFF.
        if (closed)
            return;
        setStatus(CardStatus.ERROR);
        // Retries only with a scheduler and only when none is pending, so repeated failures never
        // stack timers; without a scheduler the link stays in ERROR.
        if (scheduler != null && (reconnectFuture == null || reconnectFuture.isDone()))
            reconnectFuture = scheduler.schedule(() -> {
                synchronized (this) {
                    // Cleared before openSocket, so a failure inside it can schedule the next
                    // retry.
                    reconnectFuture = null;
                }
                openSocket();
            }, 10, TimeUnit.SECONDS);
    }

    private void readLoop(BluetoothSocket s) {
        try {
            InputStream in = s.getInputStream();
            // Scans byte by byte for STX; anything before it, such as the rest of a broken frame,
            // is skipped.
            while (!closed) {
                int b = in.read();
                if (b < 0)
                    break;
                if (b != 2)
                    continue;
                int type = in.read();
                // If either read hits end of stream the value is negative, e.g. (-1 << 8) | 5 =
                // -251, and the loop ends.
                int length = (in.read() << 8) | in.read();
                if (type < 0 || length < 0)
                    break;
                byte[] payload = new byte[length];
                int pos = 0;
                // read may return fewer bytes than asked, so it loops until the whole payload is
                // in.
                while (pos < length) {
                    int n = in.read(payload, pos, length - pos);
                    if (n < 0)
                        throw new IOException("stream closed");
                    pos += n;
                }
                // A frame without ETX is dropped and the scan resumes at the next STX; the byte
                // read here is not looked at again.
                if (in.read() != 3) {
                    Log.w(TAG, "frame without ETX dropped");
                    continue;
                }
                onFrame(new Frame(type, new String(payload, StandardCharsets.ISO_8859_1)));
            }
        } catch (IOException e) {
            Log.w(TAG, "read: " + e.getMessage());
        }
        // Only the reader of the current socket reports a lost link; after connect or close
        // replaced or cleared the socket, an old reader ends quietly.
        if (socket == s)
            connectionLost();
    }

    private void onFrame(Frame frame) {
        TboxListener l = listener;
        // Without a listener every frame is dropped, including PRINTOK and frames meant for the
        // updater.
        if (l == null)
            return;
        // Handled before the OTA check, so printing goes on during an update.
        if (frame.type == TYPE_TEXT && "PRINTOK".equals(frame.payload)) {
            try {
                String cmd = PrinterSupport.INSTANCE.nextPrintCommand(printerQueue, true);
                if (cmd != null)
                    sendCommand(cmd);
            } catch (IOException e) {
                Log.e(TAG, "print", e);
            }
            return;
        }
        OtaUpdater updater = ota;
        // During an update, text frames go only to the updater.
        if (updater != null && frame.type == TYPE_TEXT) {
            updater.onMessageReceived(frame);
            return;
        }
        // JSON frames reach the updater and then also go through the listener dispatch below.
        if (updater != null && frame.type == TYPE_JSON)
            updater.onEventReceived(frame);
        if (frame.type != TYPE_JSON) {
            l.onRawData(frame.payload);
            return;
        }
        JsonNode json;
        try {
            json = mapper.readTree(frame.payload);
        } catch (IOException e) {
            Log.w(TAG, "invalid JSON from TBox: " + frame.payload);
            return;
        }
        // A missing cmd becomes "" and falls to default, which passes the whole JSON on as raw
        // data.
        switch (json.path("cmd").asText("")) {
            case "meter":
                l.onLoggedOn(json.path("parked").asBoolean());
                break;
            case "card":
                // asText(null) gives null when the field is missing.
                l.onCardNumber(json.path("number").asText(null));
                break;
            case "mcr":
                // mcr data ends a read, so READING returns to READY before the data is delivered.
                if (status == CardStatus.READING)
                    setStatus(CardStatus.READY);
                l.onMcrData(json.path("data").asText(null));
                break;
            case "switch":
                l.onSwitch(json.path("on").asBoolean());
                break;
            case "ptt":
                l.onPttChanged(json.path("active").asBoolean());
                break;
            case "alarm":
                l.onAlarm();
                break;
            case "printer":
                // The printer switch goes to PrinterSupport, not to the listener.
                PrinterSupport.INSTANCE.onPrinterSwitched(json.path("on").asBoolean());
                break;
            case "presskey":
                l.onPrinterPressKeyToContinue(json.path("state").asInt());
                break;
            case "presskeytimeout":
                l.cancelWait();
                break;
            case "ota":
                l.onOtaProgress(json.path("category").asText(""), json.path("message").asText(""));
                break;
            default:
                l.onRawData(frame.payload);
                break;
        }
    }

    private void setStatus(CardStatus newStatus) {
        CardStatus old = status;
        status = newStatus;
        // Setting the same status again, e.g. READY after READY, is not reported.
        if (old != newStatus && listener != null)
            listener.onStatusChanged(old, newStatus);
    }
}
