/*
 * Gives the CVM-required capability a typed binary form, which wrap builds only when the source's
 * tag bytes match exactly.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag DF8118: CVM Capability - CVM Required.
 */
public class TagCvmCapabilityCvmRequired extends MappedBinaryTlv {

    /**
     * Three tag bytes: DF has all five low bits set, 81 has its top bit set so reading goes on,
     * and 18 ends the tag; getCla yields 3, private.
     */
    public static final int TAG = 0xDF8118;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagCvmCapabilityCvmRequired(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagCvmCapabilityCvmRequired wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagCvmCapabilityCvmRequired(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "CVM Capability - CVM Required";
    }
}
