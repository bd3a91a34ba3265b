package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.KeyValuePairTlv;

import java.util.Locale;
import java.util.Map;

/**
 * The reply to a get device info command: key/value pairs (ED items with DF0D key and DF7F value).
 * A field the device did not send reads as null.
 */
public class MiuraResponseGetDeviceInfo extends MiuraResponse {
    private final Map<String, String> fields;

    private MiuraResponseGetDeviceInfo(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        this.fields = findKeyValues(KeyValuePairTlv.TAG, false);
    }

    public static MiuraResponseGetDeviceInfo wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetDeviceInfo(response);
    }

    /**
     * The first key that holds the field's word, in any case, gives the value; for example
     * "Serial-Number" for SERIAL.
     */
    public final String getField(DeviceInfoField field) {
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (entry.getKey().toLowerCase(Locale.US).contains(field.key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public enum DeviceInfoField {
        SERIAL("serial"),
        HARDWARE("hardware");

        private final String key;

        DeviceInfoField(String key) {
            this.key = key;
        }
    }
}
