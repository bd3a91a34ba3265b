package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.BcdHelper;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9F02: Amount, Authorised (Numeric).
 */
public class TagAmountAuthorized extends MappedNumericTlv {

    public static final int TAG = 0x9F02;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagAmountAuthorized(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagAmountAuthorized wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagAmountAuthorized(tlv.getValue());
    }

    /**
     * @param digits the value in minor units as decimal digits, right aligned in 6 byte(s) of BCD;
     *               other characters are left out, so a formatted amount ("€ 12.34") gives 1234
     */
    public static TagAmountAuthorized create(String digits) {
        return new TagAmountAuthorized(BcdHelper.toBcd(digits.replaceAll("[^0-9]", ""), 6));
    }

    @Override
    public String getDescription() {
        return "Amount, Authorised (Numeric)";
    }
}
