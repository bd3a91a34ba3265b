package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.BcdHelper;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV tag 9C: Transaction Type.
 */
public class TagTransactionType extends MappedNumericTlv {

    public static final int TAG = 0x9C;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTransactionType(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTransactionType wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTransactionType(tlv.getValue());
    }

    /**
     * @param digits the value as decimal digits, right aligned in 1 byte(s) of BCD
     */
    public static TagTransactionType create(String digits) {
        return new TagTransactionType(BcdHelper.toBcd(digits, 1));
    }

    @Override
    public String getDescription() {
        return "Transaction Type";
    }
}
