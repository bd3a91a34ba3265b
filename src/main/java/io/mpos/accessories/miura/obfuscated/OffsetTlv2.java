package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link OffsetTlv2} implements a MIURA-specific TLV.
 */
public final class OffsetTlv2 extends MappedNumericTlv {

    /**
     * The tag is private and not final, and it is used only by the constructor.
     */
    private static byte[] TAG = ByteHelper.intToStrippedByteArray (0xDFA302);

    private OffsetTlv2(byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * Returns a {@link OffsetTlv2} with the given value.
     * @param pValue the value.
     */
    public static final OffsetTlv2 create(int pValue) {
        // The offset is encoded by ByteHelper.intTo24BitArray rather than stripped, so the field
        // has the fixed width of that helper.
        return new OffsetTlv2(ByteHelper.intTo24BitArray(pValue));
    }

    @Override
    public final String getDescription() {
        return "MIURA Offset";
    }
}
