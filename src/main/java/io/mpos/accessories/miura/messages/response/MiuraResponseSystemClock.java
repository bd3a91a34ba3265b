package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a set clock command. Only its status words and raw data are read, so any solicited
 * response wraps.
 */
public class MiuraResponseSystemClock extends MiuraResponse {

    private MiuraResponseSystemClock(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseSystemClock wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseSystemClock(response);
    }
}
