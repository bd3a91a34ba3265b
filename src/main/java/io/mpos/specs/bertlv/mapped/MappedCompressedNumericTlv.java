package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;


/**
 * A primitive object with a compressed numeric value (format cn), left aligned and padded with trailing F nibbles.
 */
public abstract class MappedCompressedNumericTlv extends PrimitiveTlv {

    protected MappedCompressedNumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        String digits = ByteHelper.toHexShortString(getValue());
        int end = digits.indexOf('F');
        return end < 0 ? digits : digits.substring(0, end);
    }

    @Override
    public abstract String getDescription();
}
