/*
 * Maps MPI/VIPA tag 48 to a binary TLV, built through wrap from a parsed primitive TLV that
 * carries this tag.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI/VIPA tag 0x48: Card Status.
 */
public class TagMpiVipaCardStatus extends MappedBinaryTlv {

    public static final int TAG = 0x48;
    /**
     * Stripping 0x48 leaves the one byte 48, which wrap prints as 0x48 in its error message.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagMpiVipaCardStatus(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagMpiVipaCardStatus wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // Reached only after the tag check; the value bytes are passed on without a length check.
        return new TagMpiVipaCardStatus(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Card Status";
    }
}
