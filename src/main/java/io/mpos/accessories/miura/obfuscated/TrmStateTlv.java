/*
 * Builds the MIURA TRM-state TLV, whose value from create is always the single byte 1.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TrmStateTlv extends MappedBinaryTlv {

    private static int TAG_VALUE = 0xDFA203;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray (TAG_VALUE);

    private static byte[] ACTIVE_STATE = new byte[] { 1 };

    private TrmStateTlv(byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Every call passes the same static one-element array as the value.
     */
    public final static TrmStateTlv create() {
        return new TrmStateTlv(ACTIVE_STATE);
    }

    @Override
    public final String getDescription() {
        return "MIURA TRM State";
    }

}
