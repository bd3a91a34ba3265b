/*
 * Wraps the no-CVM-required capability in a typed binary primitive that prints as hex and names
 * itself in toString.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag DF8119: CVM Capability - No CVM Required.
 */
public class TagCvmCapabilityNoCvmRequired extends MappedBinaryTlv {

    /**
     * As with DF8118, deserialize reads three tag bytes here and stops at 19 because its top bit
     * is clear.
     */
    public static final int TAG = 0xDF8119;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagCvmCapabilityNoCvmRequired(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagCvmCapabilityNoCvmRequired wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // No copy is made: the new object and the source share one value array.
        return new TagCvmCapabilityNoCvmRequired(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "CVM Capability - No CVM Required";
    }
}
