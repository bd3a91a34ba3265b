package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Wraps the value half of a key-value item from a received TLV, checking only its tag; error
 * messages use the short hex form of the tag.
 */
public final class KeyValueValueTlv extends MappedAlphanumericSpecialTlv {

    /**
     * Has the same tag as KernelHashVersionTlv, but no 16-byte length rule applies here.
     */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf7f);

    public static KeyValueValueTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new KeyValueValueTlv(tlv.getValue());
    }

    private KeyValueValueTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Key-Value value item";
    }
}
