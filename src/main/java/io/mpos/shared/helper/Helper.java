package io.mpos.shared.helper;

import io.mpos.shared.Base64;

import java.util.Arrays;

/**
 * Small text and encoding helpers.
 */
public final class Helper {

    public static final long MILLISECONDS_PER_MINUTE = 60 * 1000L;

    private Helper() {
    }

    /**
     * @return the given text repeated count times, e.g. (3, "X") gives "XXX"
     */
    public static String fillStringWithCharacter(int count, String character) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(character);
        }
        return builder.toString();
    }

    /**
     * @return an array of exactly size lines: longer input is cut, shorter input is filled with
     * empty lines; null gives only empty lines
     */
    public static String[] ensureStringArrayWithSize(String[] lines, int size) {
        String[] result = new String[size];
        Arrays.fill(result, "");
        if (lines != null) {
            for (int i = 0; i < Math.min(size, lines.length); i++) {
                result[i] = lines[i] != null ? lines[i] : "";
            }
        }
        return result;
    }

    /**
     * Decodes Base64 text.
     */
    public static byte[] decodeBase64AsBytes(String text) {
        return Base64.INSTANCE.decode(text);
    }
}
