package io.mpos.specs.helper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts text to the byte encodings the accessories expect, and bytes to hex text.
 */
public final class EnDecodeHelper {

    private static final Charset WINDOWS_1252 = Charset.forName("windows-1252");

    private EnDecodeHelper() {
    }

    public static byte[] toAscii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] toISOLatin1(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] toWindowsCP1252(String text) {
        return text.getBytes(WINDOWS_1252);
    }

    public static byte[] toUtf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the bytes as hex text without separators
     */
    public static String fromHex(byte[] bytes) {
        return ByteHelper.toHexShortString(bytes);
    }
}
