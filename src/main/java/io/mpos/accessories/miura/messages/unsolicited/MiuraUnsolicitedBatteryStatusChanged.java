package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.BatteryLevelTlv;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;

/**
 * Unsolicited output to indicate that the battery status has changed on the Miura device.
 * This output comes in form of a {@link MiuraResponse}
 * that has a unsolicited message flag set and contains a TLV container.
 * This class gives easy access to the battery state
 */
public class MiuraUnsolicitedBatteryStatusChanged extends MiuraResponse {
    /**
     * The constructor either overwrites this value or throws, so getBatteryLevel never returns it.
     */
    private byte batteryLevel = 0x42;
    private byte batteryStatus = -1;

    /**
     * The battery level tag is required, and its absence fails construction. The status tag is
     * optional.
     */
    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        this.batteryLevel = BatteryLevelTlv.fromTlv(this.getPrimitiveTlv(BatteryLevelTlv.TAG)).getLevel();

        try {
            // Stays -1 when the tag is absent or not primitive.
            this.batteryStatus = BatteryStatusTlv.fromTlv(this.getPrimitiveTlv(BatteryStatusTlv.TAG)).getStatus();
        } catch (MiuraResponseException ignored) {
            // optional tag
        }

    }

    public static MiuraUnsolicitedBatteryStatusChanged wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
    }

    @Override
    protected final boolean isUnsolicitedExpected() {
        return true;
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.TAG, BatteryLevelTlv.TAG};
    }

    public final byte getBatteryLevel() {
        return batteryLevel;
    }

    public final byte getChargingStatus() {
        return batteryStatus;
    }

}
