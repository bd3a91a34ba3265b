/*
 * Wraps an already received response and reads both values while it is constructed: the parent
 * copy constructor runs first, validate is called next, and only then are the two primitive TLVs
 * decoded and stored. As a result, wrap either returns a fully filled object or throws
 * MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.BatteryLevelTlv;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;

/**
 * The reply to a battery status request: the charging status (DFA209; -1 critical, 0 unplugged,
 * 1 charging, 2 full) and the battery level in percent (DFA20A), both required.
 */
public class MiuraResponseBatteryStatus extends MiuraResponse {
    private final byte chargingStatus;
    private final byte batteryLevel;

    private MiuraResponseBatteryStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        // Charging status is decoded before battery level, and both are read only after validate
        // has run.
        this.chargingStatus = BatteryStatusTlv.fromTlv(this.getPrimitiveTlv(BatteryStatusTlv.TAG)).getStatus();
        this.batteryLevel = BatteryLevelTlv.fromTlv(this.getPrimitiveTlv(BatteryLevelTlv.TAG)).getLevel();
    }

    public static MiuraResponseBatteryStatus wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseBatteryStatus(response);
    }

    /**
     * Lists the E1 response template and both value tags as the tags this reply type declares it
     * expects.
     */
    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.TAG, BatteryStatusTlv.TAG, BatteryLevelTlv.TAG};
    }

    public final byte getChargingStatus() {
        return chargingStatus;
    }

    public final byte getBatteryLevel() {
        return batteryLevel;
    }
}
