/*
 * Maps EMV tag 9B to a binary TLV, built from a parsed primitive TLV through wrap; this class
 * offers no create, so it never builds the value from other input.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9B: Transaction Status Information.
 */
public class TagTransactionStatusInformation extends MappedBinaryTlv {

    public static final int TAG = 0x9B;
    /**
     * 0x9B fits in one byte, so the tag bytes are just 9B.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTransactionStatusInformation(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTransactionStatusInformation wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // Reached only after the tag check, so a mismatching TLV never yields an instance.
        return new TagTransactionStatusInformation(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Transaction Status Information";
    }
}
