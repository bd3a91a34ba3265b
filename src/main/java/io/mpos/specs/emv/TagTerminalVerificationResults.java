/*
 * Maps EMV tag 95 to a binary TLV; from outside the package and subclasses, instances come from
 * wrap, which rejects a primitive TLV carrying any other tag.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 95: Terminal Verification Results.
 */
public class TagTerminalVerificationResults extends MappedBinaryTlv {

    public static final int TAG = 0x95;
    /**
     * 0x95 fits in one byte, so stripping leaves the one-byte tag 95.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTerminalVerificationResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTerminalVerificationResults wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The value bytes are passed on as they are; their length is not checked here.
        return new TagTerminalVerificationResults(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Terminal Verification Results";
    }
}
