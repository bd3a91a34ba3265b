/*
 * Contract for parsers that take a byte stream in chunks through feed and report each complete
 * message to a MessageListener.
 */
package reader.protocol;

public interface FrameParser {
    void feed(byte[] bytes);

    void reset();

    public interface MessageListener {
        void onMessage(byte[] message);
    }
}
