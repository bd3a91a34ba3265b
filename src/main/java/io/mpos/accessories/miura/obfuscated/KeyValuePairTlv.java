package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Declares the constructed TLV container for a key-value pair, exposing a public tag constant and
 * a fixed description string.
 */
public final class KeyValuePairTlv extends AbstractMappedConstructedTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xed);

    @Override
    public String getDescription() {
        return "Key-Value pair";
    }

    protected KeyValuePairTlv() {
        super(0, 0);
    }
}
