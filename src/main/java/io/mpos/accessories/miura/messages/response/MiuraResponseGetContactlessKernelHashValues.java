package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ContactlessKernelInformationTlv;

import java.util.Map;

/**
 * The reply to a get contactless kernel hash command: one EF item per kernel, each with its name
 * (DF0D) and hash (DF7F, given as hex digits).
 */
public class MiuraResponseGetContactlessKernelHashValues extends MiuraResponse {
    private final Map<String, String> hashValues;

    private MiuraResponseGetContactlessKernelHashValues(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        this.hashValues = findKeyValues(ContactlessKernelInformationTlv.TAG, true);
    }

    public static MiuraResponseGetContactlessKernelHashValues wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetContactlessKernelHashValues(response);
    }

    public final Map<String, String> getHashValues() {
        return hashValues;
    }
}
