/*
 * Settings request frame of 34 payload bytes plus the 14-byte header, with command 1, action 0x80,
 * a reply awaited, timeout 20 at byte 31 and a UTC time stamp.
 */
package app.reader.protocol;

public class SettingsFrame extends RequestFrame {

    public SettingsFrame() {
        allocate(34);
        setCommand(1);
        setAwaitResponse(true);
        setAction(0x80);
        setTimeout(20);
        setTimestamp();
        // Fills bytes 32 to 47 with 255, which leaves the timeout at byte 31 intact.
        initPadding();
    }

    /**
     * @param timeout Timeout
     */
    private void setTimeout(int timeout) {
        data[31] = (byte)timeout;
    }

    /**
     * @param label Klartext
     */
    public void setLabel(String label) {
        for (int i = 0; i < label.length(); ++i) {
            data[16+i] = (byte)label.charAt(i);
        }
    }

    /**
     * @param restapi Flags
     */
    public void setFlags(int restapi) {
        data[15] = (byte)(restapi & 0x00FF);
    }

    @Override
    public void setSerialNumber(String sn) {
        // Serials that are not five characters long skip the binary form but still get the text
        // copy.
        super.setSerialNumber(sn);
        // Seriennummer zusätzlich als Klartext ab Byte 26

        for (int i = 0; i < sn.length(); ++i)
            data[26+i] = (byte)sn.charAt(i);
    }

}
