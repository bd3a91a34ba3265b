package io.mpos.core.common.obfuscated;

/**
 * Checks on the text form of merchant credentials. Null and empty texts fail every check.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    /**
     * True for an identifier of hexadecimal digits, optionally grouped by dashes as in a UUID,
     * e.g. "4f1c2a9e-0b7d-4c55-9a3e-1d2f3b4c5d6e".
     */
    public static boolean isHexIdentifier(String text) {
        return text != null && !text.isEmpty() && text.matches("[0-9a-fA-F]+(-[0-9a-fA-F]+)*");
    }

    /**
     * True when the text consists of ASCII letters and digits only.
     */
    public static boolean isAlphanumeric(String text) {
        return text != null && !text.isEmpty() && text.matches("[0-9a-zA-Z]+");
    }
}
