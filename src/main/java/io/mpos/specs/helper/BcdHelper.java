package io.mpos.specs.helper;

/**
 * Packs decimal digits as BCD, two digits a byte.
 */
public final class BcdHelper {

    private BcdHelper() {
    }

    /**
     * @param digits decimal digits; right aligned and padded with leading zeros
     * @param length the number of bytes
     * @throws IllegalArgumentException for non-digits or more digits than fit
     */
    public static byte[] toBcd(String digits, int length) {
        if (digits == null || !digits.matches("[0-9]*") || digits.length() > length * 2) {
            throw new IllegalArgumentException("Cannot encode '" + digits + "' as " + length + " BCD byte(s)");
        }
        StringBuilder padded = new StringBuilder();
        for (int i = digits.length(); i < length * 2; i++) {
            padded.append('0');
        }
        padded.append(digits);
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (((padded.charAt(2 * i) - '0') << 4) | (padded.charAt(2 * i + 1) - '0'));
        }
        return result;
    }
}
