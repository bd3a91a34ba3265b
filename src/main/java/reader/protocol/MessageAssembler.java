/*
 * Reassembles length-prefixed frames from a byte stream. Each feed appends its bytes to the
 * buffer, and drainMessages then cuts every complete frame off the front and passes it to the
 * listener. The frame size comes from the buffered header through FrameUtils: header length plus 3
 * plus data length, and 4 more when hasChecksum reports a checksum. An incomplete frame stays
 * buffered until later feeds supply the rest. Because feed is synchronized, concurrent feeds
 * append and drain one at a time.
 */
package reader.protocol;

import java.util.Arrays;

import framing.FrameUtils;
import app.printer.result.DeviceInfoRequest;
import util.HexFormatter;

public class MessageAssembler implements FrameParser {
    public byte[] buffer;
    public FrameParser.MessageListener listener;
    public MessageAssembler(FrameParser.MessageListener listener) {
        this.listener = listener;
        reset();
    }
    private void drainMessages() {
        int required = buffer.length;
        HexFormatter.toHexString(buffer);
        if (buffer.length != 0) {
            int dataLength;
                try {
                    dataLength = FrameUtils.parseDataLength(buffer);
                } catch (DeviceInfoRequest e) {
                    e.getMessage();
                    // A length that cannot be parsed discards the whole buffer, including any
                    // bytes that followed the bad frame.
                    reset();
                    dataLength = 0;
                }
            // A zero or negative length leaves the buffer untouched until more bytes arrive.
            if (dataLength > 0) {
                // Example: a header length of 5 and a data length of 10 give 18 bytes, or 22 when
                // a checksum is flagged.
                int n = FrameUtils.getHeaderLength(buffer) + 3 + dataLength;
                if (FrameUtils.hasChecksum(buffer, true)) {
                    n+=4;
                }
                required = n;
                String.format("Message length parsed, expecting %s bytes", required);
                // a complete message is buffered: hand it over and look at the remaining bytes
                if (required > 0 && buffer.length >= required) {
                    byte[] messageArray = Arrays.copyOf(buffer, required);
                    byte[] remaining = Arrays.copyOfRange(buffer, required, buffer.length);
                    buffer = remaining;
                    String.format("Message complete, sending: %s Remaining bytes: %s", HexFormatter.toHexString(messageArray), HexFormatter.toHexString(remaining));
                    listener.onMessage(messageArray);
                    // Recursing delivers every complete frame from one feed. It stops once the
                    // remainder is empty or too short, or reports no positive length.
                    drainMessages();
                }
            }
        }
    }
    @Override
    public synchronized void feed(byte[] bytes) {
        // Appending before draining lets a frame split across several feeds complete once its last
        // bytes arrive.
        buffer = FrameUtils.concat(buffer, bytes);
        drainMessages();
    }
    /**
     * Replaces the buffer with an empty array. The constructor relies on this so that the first
     * feed has an array to concatenate onto.
     */
    @Override
    public void reset() {
        buffer = new byte[0];
    }
}
