package io.mpos.specs.helper;

import java.util.Locale;

/**
 * Conversions between bytes, integers and hexadecimal text.
 */
public final class ByteHelper {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteHelper() {
    }

    /**
     * Big-endian bytes of the value without leading zero bytes; 0 gives a single zero byte.
     * For example 0x00DFA207 gives DF A2 07.
     */
    public static byte[] intToStrippedByteArray(int value) {
        int length = 4;
        while (length > 1 && ((value >>> ((length - 1) * 8)) & 0xFF) == 0) {
            length--;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (value >>> ((length - 1 - i) * 8));
        }
        return result;
    }

    /**
     * The low 24 bits of the value as three big-endian bytes.
     */
    public static byte[] intTo24BitArray(int value) {
        return new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Hex text with each byte prefixed by 0x and separated by a space, e.g. "0x9F 0x6C".
     */
    public static String toHexString(byte... bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 5);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append("0x").append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Hex text of a number, e.g. 0x9000 gives "0x9000".
     */
    public static String toHexString(int value) {
        return String.format("0x%04X", value);
    }

    /**
     * Hex text without separators, e.g. "9F6C".
     */
    public static String toHexShortString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Parses hex text such as "9F6C" (spaces and a 0x prefix per byte are allowed) into bytes.
     */
    public static byte[] fromHexString(String hex) {
        String clean = hex.replace("0x", "").replace("0X", "").replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (clean.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have an even number of digits: " + hex);
        }
        byte[] result = new byte[clean.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(clean.charAt(2 * i), 16);
            int low = Character.digit(clean.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
