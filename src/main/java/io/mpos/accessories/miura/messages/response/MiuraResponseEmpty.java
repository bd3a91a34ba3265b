package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a command that returns no data. Only its status words and raw data are read, so any
 * solicited response wraps.
 */
public class MiuraResponseEmpty extends MiuraResponse {

    private MiuraResponseEmpty(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseEmpty wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseEmpty(response);
    }
}
