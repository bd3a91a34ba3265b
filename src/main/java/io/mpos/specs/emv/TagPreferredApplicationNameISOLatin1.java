/*
 * Types the application preferred name as an ans-format primitive whose bytes decode to text via
 * ISO-8859-1, one character per byte.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9F12: Application Preferred Name.
 */
public class TagPreferredApplicationNameISOLatin1 extends MappedAlphanumericSpecialTlv {

    public static final int TAG = 0x9F12;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagPreferredApplicationNameISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagPreferredApplicationNameISOLatin1 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            // The message names only the expected tag, not the one that was found.
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The wrapper shares the source's value array, so a change to one shows in both.
        return new TagPreferredApplicationNameISOLatin1(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Preferred Name";
    }
}
