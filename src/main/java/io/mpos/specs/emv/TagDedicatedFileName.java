/*
 * Converts a generic primitive object carrying the DF name into a typed binary one and refuses any
 * other tag.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 84: Dedicated File (DF) Name.
 */
public class TagDedicatedFileName extends MappedBinaryTlv {

    /**
     * Single tag byte: 84 & 1F is 04, so no further tag byte follows, and bit 20 is clear, so
     * deserialize builds a PrimitiveTlv that wrap accepts.
     */
    public static final int TAG = 0x84;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagDedicatedFileName(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagDedicatedFileName wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagDedicatedFileName(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Dedicated File (DF) Name";
    }
}
