package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;


/**
 * A primitive object with a BCD numeric value (format n), right aligned and padded with leading zeros.
 */
public abstract class MappedNumericTlv extends PrimitiveTlv {

    protected MappedNumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        return ByteHelper.toHexShortString(getValue());
    }

    @Override
    public abstract String getDescription();
}
