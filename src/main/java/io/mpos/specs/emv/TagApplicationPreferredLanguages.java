/*
 * Wraps the language preference in a typed primitive object whose raw bytes read as text, one
 * character per byte.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 5F2D: Language Preference.
 */
public class TagApplicationPreferredLanguages extends MappedAlphanumericTlv {

    public static final int TAG = 0x5F2D;
    /**
     * Two tag bytes: in 5F the low five bits are all set, so deserialize also reads 2D, whose top
     * bit is clear and ends the tag.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagApplicationPreferredLanguages(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagApplicationPreferredLanguages wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagApplicationPreferredLanguages(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Language Preference";
    }
}
