/*
 * Maps EMV tag 9A to a numeric TLV holding the date as three BCD bytes, YYMMDD; wrap takes the
 * value of a parsed primitive TLV after checking its tag, and create formats a java.util.Date.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.BcdHelper;
import io.mpos.specs.helper.ByteHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * EMV tag 9A: Transaction Date.
 */
public class TagTransactionDate extends MappedNumericTlv {

    public static final int TAG = 0x9A;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTransactionDate(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTransactionDate wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTransactionDate(tlv.getValue());
    }

    public static TagTransactionDate create(Date date) {
        // The yyMMdd pattern always yields six digits, which toBcd packs two per byte into exactly
        // 3 bytes with no zero padding; the date is formatted in the JVM default time zone.
        return new TagTransactionDate(BcdHelper.toBcd(new SimpleDateFormat("yyMMdd", Locale.US).format(date), 3));
    }

    @Override
    public String getDescription() {
        return "Transaction Date";
    }
}
