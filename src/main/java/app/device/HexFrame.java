/*
 * Holds a binary frame parsed from a hex string, plus a time offset. The header count is read
 * big-endian from bytes 16 and 17 and the record count from bytes 18 and 19, both only when the
 * frame has at least 22 bytes.
 */
package app.device;

public class HexFrame {
    private long offset;
    private byte[] frame;

    /**
     * Two hex characters make one byte, e.g. "0aFF" gives 0x0A and 0xFF; an odd length runs past
     * the string end.
     */
    public static byte[] parseHex(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Subtracts the offset set by setOffset; it is 0 until then.
     */
    public long toLocal(long timestamp) {
        return timestamp - offset;
    }

    public byte[] getFrame() {
        return frame;
    }


    public int getRecordCount() {
        if (frame == null)
            return 0;
        if (frame.length < 22)
            return 0;
        // Bytes 0x01 and 0x02 give 1 * 256 + 2 = 258.
        return ((frame[18] & 255) * 256 + (frame[19] & 255));
    }

    public int getTotalCount() {
        int count = getRecordCount();
        return count + getHeaderCount();
    }

    public int getHeaderCount() {
        if (frame == null)
            return 0;
        if (frame.length < 22)
            return 0;
        return ((frame[16] & 255) * 256 + (frame[17] & 255));
    }


    /**
     * A response starting with "{" is rejected and the previous frame stays in place.
     */
    public boolean loadFrame(String response) {
        if (response == null)
            return false;
        if (response.startsWith("{"))
            return false;
        frame = parseHex(response);
        return true;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
