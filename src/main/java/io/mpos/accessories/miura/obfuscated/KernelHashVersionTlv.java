package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Validates a received binary TLV as a kernel hash version. It requires this class's tag and a
 * value of exactly 16 bytes before wrapping it.
 */
public final class KernelHashVersionTlv extends MappedBinaryTlv {

    /**
     * Has the same tag number as KeyValueValueTlv, so which class a TLV becomes depends on the
     * caller choosing the right fromTlv.
     */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf7f);

    private KernelHashVersionTlv(byte[] value) {
        super(TAG, value);
    }

    public static KernelHashVersionTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        if (tlv.getValue().length != 16) {
            throw new IllegalArgumentException("The value must have a length of: " + 16);
        }

        return new KernelHashVersionTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Version (for GetContactlessKernelHash)";
    }
}
