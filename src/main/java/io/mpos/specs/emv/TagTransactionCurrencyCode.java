package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.BcdHelper;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 5F2A: Transaction Currency Code.
 */
public class TagTransactionCurrencyCode extends MappedNumericTlv {

    public static final int TAG = 0x5F2A;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTransactionCurrencyCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTransactionCurrencyCode wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTransactionCurrencyCode(tlv.getValue());
    }

    /**
     * @param digits the value as decimal digits, right aligned in 2 byte(s) of BCD
     */
    public static TagTransactionCurrencyCode create(String digits) {
        return new TagTransactionCurrencyCode(BcdHelper.toBcd(digits, 2));
    }

    @Override
    public String getDescription() {
        return "Transaction Currency Code";
    }
}
