package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Parses a received numeric TLV of keyboard data, accepting it only with this class's tag and a
 * single value byte.
 */
public final class KeyboardDataTlv extends MappedNumericTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFA205);

    private KeyboardDataTlv(byte[] value) {
        super(TAG, value);
    }

    public static KeyboardDataTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        // The tag is checked first, so a TLV with the wrong tag reports the tag error even when
        // its length is also wrong.
        if (tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: " + 1);
        }

        return new KeyboardDataTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Keyboard Data";
    }
}
