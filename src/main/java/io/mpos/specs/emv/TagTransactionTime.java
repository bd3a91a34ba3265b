/*
 * Maps EMV tag 9F21 to a numeric TLV holding the time of day as three BCD bytes, HHMMSS; wrap
 * reuses the value of a parsed primitive TLV with this tag, and create formats a java.util.Date.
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
 * EMV tag 9F21: Transaction Time.
 */
public class TagTransactionTime extends MappedNumericTlv {

    public static final int TAG = 0x9F21;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagTransactionTime(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagTransactionTime wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTransactionTime(tlv.getValue());
    }

    public static TagTransactionTime create(Date date) {
        // HH is the 24-hour clock, so 13:45:09 becomes the digits 134509 and the bytes 13 45 09;
        // the time is taken in the JVM default time zone.
        return new TagTransactionTime(BcdHelper.toBcd(new SimpleDateFormat("HHmmss", Locale.US).format(date), 3));
    }

    @Override
    public String getDescription() {
        return "Transaction Time";
    }
}
