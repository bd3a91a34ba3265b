package util;

/**
 * Hex text and byte conversions for card reader command payloads.
 */
public final class HexFormatter {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexFormatter() {
    }

    /**
     * Upper-case hex text of the bytes, two digits per byte; null gives "null".
     */
    public static String toHex(byte[] bytes) {
        return bytes == null ? "null" : bytesToHex(bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Parses hex text (two digits per byte) back into bytes.
     */
    public static byte[] stringToBytes(String hex) {
        return app.device.HexFrame.parseHex(hex);
    }

    /**
     * Encodes value in as few bytes as it needs, but no fewer than minBytes and no more than
     * maxBytes (higher bytes are dropped), most significant byte first when bigEndian is set.
     */
    public static byte[] encodeInt(int value, int minBytes, int maxBytes, boolean bigEndian) {
        int needed = 1;
        while (needed < 4 && (value >>> (needed * 8)) != 0) {
            needed++;
        }
        int length = Math.min(Math.max(needed, minBytes), maxBytes);
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            byte b = i < 4 ? (byte) (value >>> (i * 8)) : 0;
            out[bigEndian ? length - 1 - i : i] = b;
        }
        return out;
    }

    /**
     * Hex text of the bytes; with spaced set, the byte pairs are separated by single spaces.
     */
    public static String toHexString(byte[] bytes, boolean spaced) {
        if (!spaced) {
            return bytesToHex(bytes);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(DIGITS[(bytes[i] >> 4) & 0x0F]).append(DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The value as hex text of exactly byteCount bytes, most significant byte first.
     */
    public static String intToHex(int value, int byteCount) {
        return bytesToHex(encodeInt(value, byteCount, byteCount, true));
    }

    /**
     * One byte as two hex digits.
     */
    public static String encodeByte(int value) {
        return bytesToHex(new byte[]{(byte) value});
    }

    /**
     * The UTF-8 bytes of the text as hex text.
     */
    public static String textToHex(String text) {
        return bytesToHex(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
