package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Application Expiration Date (tag 0x5F24) of a card status message, built only through parse.
 */
public final class TagExpiryDate extends MappedNumericTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0x5F24);

    private TagExpiryDate(final byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagExpiryDate parse(final PrimitiveTlv pTlv) {
        if (!pTlv.hasThisTag(TagExpiryDate.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TagExpiryDate.TAG));
        }
        return new TagExpiryDate(pTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "Application Expiration Date";
    }
}
