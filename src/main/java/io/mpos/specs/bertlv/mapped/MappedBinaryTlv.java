package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;


/**
 * A primitive object with a binary value (format b); as text it is shown in hex.
 */
public abstract class MappedBinaryTlv extends PrimitiveTlv {

    protected MappedBinaryTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        return ByteHelper.toHexShortString(getValue());
    }

    @Override
    public abstract String getDescription();
}
