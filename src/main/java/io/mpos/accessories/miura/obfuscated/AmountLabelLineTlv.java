/*
 * Wraps a single line-number byte in a numeric TLV under a fixed tag; instances are built only
 * through create.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class AmountLabelLineTlv extends MappedNumericTlv {

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa20e);

    /**
     * The byte becomes the whole one-byte value, and no range check is made on it.
     */
    public static AmountLabelLineTlv create(byte labelLine) {
        return new AmountLabelLineTlv(new byte[]{labelLine});
    }

    private AmountLabelLineTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Line number where the amount as label should be displayed";
    }
}
