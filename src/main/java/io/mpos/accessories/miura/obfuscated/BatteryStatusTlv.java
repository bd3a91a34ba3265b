/*
 * Parses a received primitive TLV into a battery status reading. It accepts only this class's tag
 * with a one-byte value, which getStatus returns unchanged.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class BatteryStatusTlv extends MappedNumericTlv {

    public static BatteryStatusTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        if (tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: " + 1);
        }

        return new BatteryStatusTlv(tlv.getValue());
    }

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa209);

    private BatteryStatusTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * Returns the raw byte as a signed Java byte, so values above 0x7F come back negative; mask
     * with 0xFF to get 0 to 255.
     */
    public byte getStatus() {
        return this.value[0];
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Data (Status)";
    }
}
