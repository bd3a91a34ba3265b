/*
 * Builds the one-byte common debit mode TLV; StartTransactionCommand always adds it with the
 * shared VALUE of 0x01.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CommonDebitModeTlv extends MappedBinaryTlv {

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFA20D);

    public static final byte[] VALUE = new byte[]{(byte) 0x01};

    public static CommonDebitModeTlv create(byte[] value) {
        // Only the length is checked, so any single byte passes; a null array throws
        // NullPointerException here.
        if (value.length != 1) {
            throw new IllegalArgumentException("The value must have a length of: " + 1);
        }

        return new CommonDebitModeTlv(value);
    }

    private CommonDebitModeTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Common Debit Mode";
    }
}
