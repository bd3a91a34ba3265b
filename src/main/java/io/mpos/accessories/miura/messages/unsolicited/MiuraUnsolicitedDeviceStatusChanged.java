package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.PinDigitStatusTlv;
import io.mpos.accessories.miura.obfuscated.PinEntryStatusTlv;
import io.mpos.accessories.miura.obfuscated.StatusCodeTlv;
import io.mpos.accessories.miura.obfuscated.StatusTextTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDeviceStatusChanged;

/**
 * Unsolicited output to indicate that the device status has changed on the Miura device.
 * This output comes in form of {@link MiuraResponse}
 * that has a unsolicited message flag set and contains a TLV container.
 * This class gives easy access to the data returned if possible.
 */
public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {
    private byte deviceStatus = -1;
    private byte secureStatus = -1;
    private byte tamperStatus = -1;
    private String serialNumber;

    /**
     * The device status tag is required and only its first byte is kept. The other status bytes
     * stay -1 and the serial number stays null when their tags are absent or not primitive.
     */
    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        // An empty value throws ArrayIndexOutOfBoundsException out of the constructor.
        this.deviceStatus = StatusCodeTlv.parse(this.getPrimitiveTlv(StatusCodeTlv.TAG)).getValue()[0];

        // the following tags are optional
        try {
            this.serialNumber = StatusTextTlv.parse(this.getPrimitiveTlv(StatusTextTlv.TAG)).getValueAsString();
        } catch (MiuraResponseException ignored) {
        }

        try {
            this.secureStatus = PinEntryStatusTlv.parse(this.getPrimitiveTlv(PinEntryStatusTlv.TAG)).getValue()[0];
        } catch (MiuraResponseException ignored) {
        }

        try {
            this.tamperStatus = PinDigitStatusTlv.parse(this.getPrimitiveTlv(PinDigitStatusTlv.TAG)).getValue()[0];
        } catch (MiuraResponseException ignored) {
        }

    }

    public static MiuraUnsolicitedDeviceStatusChanged wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedDeviceStatusChanged(response);
    }

    @Override
    protected final boolean isUnsolicitedExpected() {
        return true;
    }

    @Override
    protected final byte[][] expectedTags() {
        // Unlike the other unsolicited messages, the container here is the device-status-changed
        // template.
        return new byte[][]{TagMpiVipaTemplateDeviceStatusChanged.TAG_BYTES, StatusCodeTlv.TAG};
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final byte getTamperStatus() {
        return tamperStatus;
    }

    public final byte getSecureStatus() {
        return secureStatus;
    }

    public final byte getDeviceStatus() {
        return deviceStatus;
    }

}
