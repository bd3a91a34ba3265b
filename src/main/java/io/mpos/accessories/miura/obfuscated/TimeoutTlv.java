package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link TimeoutTlv} implements a MIURA-specific TLV.
 */
public final class TimeoutTlv extends MappedNumericTlv {

    private static byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFA303);

    private TimeoutTlv(byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Returns a {@link TimeoutTlv} with the given value, stored in units of 10ms.
     * @param pValue the value in milliseconds.
     * @throws IllegalArgumentException if the given value divided by 10 exceeds 255.
     */
    public static final TimeoutTlv create(int pValue) {
        // The value is stored in units of 10 ms. Integer division truncates, so 2559 ms passes and
        // is stored as 255, and 25 ms is stored as 2.
        if ((pValue / 10) > 255) {
            throw new IllegalArgumentException("The given timeout of " + pValue + "ms is too large. Maximum value is 2550ms.");
        }
        return new TimeoutTlv(new byte[] {(byte) (pValue / 10)});
    }

    @Override
    public final String getDescription() {
        return "MIURA Timeout";
    }

}
