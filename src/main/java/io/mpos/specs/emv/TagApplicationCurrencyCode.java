/*
 * Gives a primitive object with this tag a typed form, described in toString and read as digits
 * through the numeric base class.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9F42: Application Currency Code.
 */
public class TagApplicationCurrencyCode extends MappedNumericTlv {

    public static final int TAG = 0x9F42;
    /**
     * hasThisTag compares with Arrays.equals, so wrap accepts only an exact byte match.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagApplicationCurrencyCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagApplicationCurrencyCode wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The wrapper shares the source's value array instead of copying it.
        return new TagApplicationCurrencyCode(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Application Currency Code";
    }
}
