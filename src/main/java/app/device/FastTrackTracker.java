/*
 * Streams the current position to a server as UDP datagrams for a limited time. start reads user
 * id, server, port and duration from a telegram, opens a socket, schedules stopTracking as a
 * timeout and only then sets tracking. While tracking, onLocationChanged turns each fix into JSON
 * behind a four-byte "FT" header with the packet length and hands the send to the shared
 * scheduler. The volatile sending flag keeps at most one packet in flight. stop and cancelTimeout
 * end tracking and close the socket; failures are reported to the server through stopWithError.
 */
package app.device;

import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FastTrackTracker {
    private static final String TAG = "FastTrack";
    private ScheduledExecutorService scheduler;
    private ObjectMapper mapper;
    private long userId;
    private ServiceHandle context;
    private ScheduledFuture timeoutTask;
    private volatile boolean tracking;
    private DatagramSocket socket;
    private InetAddress address;
    private int port;
    private volatile boolean sending;

    /**
     * Tears tracking down first, then sends a "fastTracking" telegram with the error text in "em".
     */
    private void stopWithError(String s) {
        cancelTimeout(null);

        Log.e(TAG, s);
        ObjectNode obj = mapper.createObjectNode();
        obj.put("cmd", "fastTracking");
        obj.put("em", s);
        obj.put("uid", userId);
        if (context != null)
            context.sendNode(obj, true);
    }

    /**
     * Runs on the scheduler; the finally block clears sending so the next fix goes out even after
     * a failed send.
     */
    private void sendPacket(DatagramPacket packet) {
        try {
            socket.send(packet);
        } catch (IOException e) {
            Log.e(TAG, "run: ", e);
        } finally {
            sending = false;
        }
    }

    private void stopTracking() {
        tracking = false;
        if (socket != null)
            socket.close();
    }

    public void stop() {
        cancelTimeout(null);
    }

    void onLocationChanged(Location location) {
        if(!tracking)
            return;
        ObjectMapper mapper = this.mapper;
        if(mapper == null)
            return;
        // Fixes arriving while a packet is in flight are dropped, not queued.
        if(sending) {
            return;
        }
        try {
            ObjectNode obj = mapper.createObjectNode();
            obj.put("uid", userId);
            // Coordinates are rounded to five decimals, e.g. 13.4049996 becomes 13.40500.
            obj.put("lng", BigDecimal.valueOf(location.getLongitude())
                    .setScale(5, RoundingMode.HALF_UP));
            obj.put("lat", BigDecimal.valueOf(location.getLatitude())
                    .setScale(5, RoundingMode.HALF_UP));
            // Speed is converted from m/s to km/h, e.g. 10 m/s gives 36.
            obj.put("spd", Math.round(location.getSpeed() * 3.6D));
            obj.put("hea", Math.round(location.getBearing()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Kopf "FT" plus zwei Bytes für die Paketlänge
            byte[] header = {'F', 'T', 0, 0};
            stream.write(header);
            this.mapper.writeValue(stream, obj);
            byte[] payload = stream.toByteArray();
            // The length counts the four header bytes too and is big-endian, e.g. 300 bytes give
            // 0x01, 0x2C.
            payload[2] = (byte) ((payload.length >> 8) & 0xFF);
            payload[3] = (byte) (payload.length & 0xFF);
            DatagramPacket packet = new DatagramPacket(payload, payload.length, address, port);
            // Set before the handoff so a fix arriving meanwhile sees the flag.
            sending = true;
            scheduler.execute(() -> sendPacket(packet));
        } catch (RejectedExecutionException | IOException e) {
            stopWithError("locationChanged: " + e.getMessage());
        }
    }

    public void init(ObjectMapper mapper, ScheduledExecutorService scheduler, ServiceHandle activity) {
        this.mapper = mapper;
        this.scheduler = scheduler;
        context = activity;
    }

    /**
     * cancelTimeout first closes any earlier socket and timer so a restart does not leave two
     * running.
     */
    public void start(JsonNode obj) {
        cancelTimeout(null);
        try {
            ServiceHandle activity = context;
            if (activity != null) {
                RadioInterface box = activity.radio;
                if (box != null) {
                    String boxid = box.getMobileId();

                    // A missing or zero uid falls back to the box's mobile id; a non-numeric id
                    // throws NumberFormatException and ends in stopWithError.
                    long userId = obj.path("uid").asLong(0L);
                    if (userId == 0L)
                        userId = Long.parseLong(boxid);
                    this.userId = userId;
                    int maxDurationSec = obj.path("maxDurationSec").asInt(60);
                    String server = obj.path("server").asText("");
                    port = obj.path("port").asInt(0);
                    socket = new DatagramSocket();
                    address = InetAddress.getByName(server);
                    // The timer clears tracking and closes the socket; the address stays as it is.
                    timeoutTask = scheduler.schedule(this::stopTracking, maxDurationSec, TimeUnit.SECONDS);
                    sending = false;
                    // Tracking is enabled last, once socket, address and timeout are in place.
                    tracking = true;
                }
            }
        } catch (NumberFormatException | SocketException | UnknownHostException e) {
            stopWithError("startTracking: " + e.getMessage());
        }
    }

    /**
     * cancel(false) does not interrupt a stopTracking that is already running; the flags are
     * cleared and the socket closed in every case.
     */
    public void cancelTimeout(JsonNode obj) {
        Future timeoutTask = this.timeoutTask;
        if (timeoutTask != null && !timeoutTask.isDone())
            this.timeoutTask.cancel(false);
        tracking = false;
        sending = false;
        if (socket != null)
            socket.close();
    }
}
