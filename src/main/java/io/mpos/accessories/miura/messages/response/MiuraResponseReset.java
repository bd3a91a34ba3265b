package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.SoftwareInformationTlv;
import io.mpos.specs.helper.ByteHelper;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * The reply to a reset device command: the serial number (9F1E) and one EF item per software part,
 * name (DF0D) and version (DF7F). The MPI part's name holds MPI, the OS part's OS; an OS named as a
 * test build (TEST) puts the device in test mode (1), else it is in production mode (0).
 */
public class MiuraResponseReset extends MiuraResponse {
    private String serialNumber;
    private String osVersion;
    private String mpiVersion;
    private byte deviceMode = 0x00;

    private MiuraResponseReset(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        try {
            this.serialNumber = new String(getPrimitiveTlv(ByteHelper.intToStrippedByteArray(0x9F1E)).getValue(), StandardCharsets.ISO_8859_1).trim();
        } catch (MiuraResponseException ignored) {
            // optional tag
        }
        for (Map.Entry<String, String> part : findKeyValues(SoftwareInformationTlv.TAG, false).entrySet()) {
            String name = part.getKey().toUpperCase(Locale.US);
            if (name.contains("MPI")) {
                this.mpiVersion = part.getValue();
            } else if (name.contains("OS")) {
                this.osVersion = part.getValue();
                if (name.contains("TEST")) {
                    this.deviceMode = 0x01;
                }
            }
        }
    }

    public static MiuraResponseReset wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseReset(response);
    }

    /**
     * Only a reply that lists software parts wraps, so other solicited replies pass on to the
     * next handler.
     */
    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.TAG, SoftwareInformationTlv.TAG};
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final String getMpiVersion() {
        return mpiVersion;
    }

    public final byte getDeviceMode() {
        return deviceMode;
    }
}
