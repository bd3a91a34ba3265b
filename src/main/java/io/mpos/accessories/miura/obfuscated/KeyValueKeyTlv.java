package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Wraps the key half of a key-value item from a received TLV, checking only the tag and accepting
 * any value length.
 */
public final class KeyValueKeyTlv extends MappedAlphanumericSpecialTlv {

    /**
     * Shares 0xDF0D with IdentifierTlv, so a TLV that passes this check would also pass
     * IdentifierTlv.fromTlv.
     */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDF0D);

    public static KeyValueKeyTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new KeyValueKeyTlv(tlv.getValue());
    }

    private KeyValueKeyTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Key-Value key item";
    }
}
