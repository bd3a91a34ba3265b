/*
 * Parses a received primitive TLV into a battery level reading. It is accepted only when it
 * carries this class's tag and exactly one value byte, which getLevel then returns.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class BatteryLevelTlv extends MappedNumericTlv {

    public static BatteryLevelTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        // A value of any other length, including an empty one, is rejected, so that getLevel can
        // safely read index 0.
        if (tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: " + 1);
        }

        return new BatteryLevelTlv(tlv.getValue());
    }

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa20a);

    private BatteryLevelTlv(byte[] value) {
        super(TAG, value);
    }

    public byte getLevel() {
        return this.value[0];
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Level";
    }
}
