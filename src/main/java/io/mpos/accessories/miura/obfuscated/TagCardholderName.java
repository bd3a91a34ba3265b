package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Cardholder Name (tag 0x5F20) of a card status message, built only through parse.
 */
public final class TagCardholderName extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0x5F20);

    private TagCardholderName(final byte[] pValue) {
        super(TAG, pValue);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagCardholderName parse(final PrimitiveTlv pTlv) {
        if (!pTlv.hasThisTag(TagCardholderName.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TagCardholderName.TAG));
        }
        return new TagCardholderName(pTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "Cardholder Name";
    }
}
