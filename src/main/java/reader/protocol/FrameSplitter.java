/*
 * Cuts a byte stream into messages that each end with two consecutive bytes of value 14, and hands
 * every message to the listener with its delimiter included. The buffered bytes and the
 * half-seen-delimiter flag persist across feed calls, so a message or its delimiter may be split
 * between chunks.
 */
package reader.protocol;

import java.io.ByteArrayOutputStream;

public class FrameSplitter implements FrameParser {

    private FrameParser.MessageListener listener;
    private ByteArrayOutputStream buffer;
    /**
     * Per instance, so one half-seen delimiter belongs to this splitter and survives between feed
     * calls.
     */
    private boolean pendingDelimiter;

    public FrameSplitter(FrameParser.MessageListener listener) {
        this.listener = listener;
        this.buffer = new ByteArrayOutputStream();
    }

    @Override
    public void feed(byte[] data) {
        for (int i = 0; i < data.length; ++i) {
            buffer.write(data[i]);
            // two consecutive bytes of value 14 end a message
            if(data[i] == 14) {
                // Example: feeding {1, 14} and then {14, 2} delivers {1, 14, 14} on the second
                // call and leaves {2} buffered.
                if (pendingDelimiter) {
                    // Clearing the flag makes a third consecutive 14 start a new pair instead of
                    // ending an empty message.
                    pendingDelimiter = false;
                    final byte[] message = buffer.toByteArray();
                    // The buffer is emptied before notifying, so the next message starts from an
                    // empty buffer.
                    buffer.reset();
                    listener.onMessage(message);
                } else {
                    pendingDelimiter = true;
                }
            } else {
                // Any other byte breaks a pending pair, so 14, 5, 14 does not end a message.
                pendingDelimiter = false;
            }
        }
    }

    /**
     * Drops any partial message and any half-seen delimiter without delivering anything.
     */
    @Override
    public void reset() {
        if (buffer != null) {
            buffer.reset();
        }
        pendingDelimiter = false;
    }
}
