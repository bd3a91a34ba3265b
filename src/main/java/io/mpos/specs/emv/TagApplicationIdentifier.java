/*
 * Turns a generic primitive object holding the card's AID into a typed one whose value prints as
 * hex through the binary base class.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 4F: Application Identifier (AID) - card.
 */
public class TagApplicationIdentifier extends MappedBinaryTlv {

    /**
     * One tag byte: when deserialize meets 4F, its low five bits are 0F, not 1F, so no further tag
     * byte is read.
     */
    public static final int TAG = 0x4F;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagApplicationIdentifier(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagApplicationIdentifier wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagApplicationIdentifier(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Identifier (AID) - card";
    }
}
