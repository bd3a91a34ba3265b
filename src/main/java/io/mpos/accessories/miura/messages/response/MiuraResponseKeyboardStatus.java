package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a keyboard status command. Only its status words and raw data are read, so any
 * solicited response wraps.
 */
public class MiuraResponseKeyboardStatus extends MiuraResponse {

    private MiuraResponseKeyboardStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseKeyboardStatus wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseKeyboardStatus(response);
    }
}
