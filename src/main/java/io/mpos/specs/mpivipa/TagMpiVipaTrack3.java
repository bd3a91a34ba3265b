/*
 * Wraps the value of a BER-TLV object tagged 0x5F23 as an alphanumeric-special mapped TLV
 * described as "Track 3 Data". The constructor always passes TAG_BYTES, and wrap is the public way
 * to build one. wrap checks a parsed primitive TLV's tag before taking its value.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI/VIPA tag 0x5F23: Track 3 Data.
 */
public class TagMpiVipaTrack3 extends MappedAlphanumericSpecialTlv {

    public static final int TAG = 0x5F23;
    /**
     * Byte form of TAG, used both as the tag of new instances and for comparing against the tag of
     * a wrapped TLV.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagMpiVipaTrack3(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagMpiVipaTrack3 wrap(PrimitiveTlv tlv) {
        // A TLV with any other tag fails here with an IllegalArgumentException whose message gives
        // the expected tag in hex, for example a 0x5F22 track 2 object.
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagMpiVipaTrack3(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Track 3 Data";
    }
}
