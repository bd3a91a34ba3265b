package io.mpos.accessories.miura.messages.response;

/**
 * The reply to an abort command. Only its status words and raw data are read, so any solicited
 * response wraps.
 */
public class MiuraResponseAbort extends MiuraResponse {

    private MiuraResponseAbort(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseAbort wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseAbort(response);
    }
}
