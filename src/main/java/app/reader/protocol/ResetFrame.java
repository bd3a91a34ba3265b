/*
 * Request frame of only the 14-byte header, with command 0xA1, sent without awaiting a reply.
 */
package app.reader.protocol;

public class ResetFrame extends RequestFrame {

    public ResetFrame() {
        allocate(0);
        setCommand(0xA1);
        setAwaitResponse(false);
    }
}
