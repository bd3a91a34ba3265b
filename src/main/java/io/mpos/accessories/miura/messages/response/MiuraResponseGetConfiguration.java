package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ConfigurationInformationTlv;

import java.util.Map;

/**
 * The reply to a get configuration command: one ED item per configuration file, each with its
 * name (DF0D) and version (DF7F).
 */
public class MiuraResponseGetConfiguration extends MiuraResponse {
    private final Map<String, String> properties;

    private MiuraResponseGetConfiguration(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        this.properties = findKeyValues(ConfigurationInformationTlv.TAG, false);
    }

    public static MiuraResponseGetConfiguration wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetConfiguration(response);
    }

    public final Map<String, String> getProperties() {
        return properties;
    }
}
