package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a system log command. Only its status words and raw data are read, so any solicited
 * response wraps.
 */
public class MiuraResponseSystemLog extends MiuraResponse {

    private MiuraResponseSystemLog(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseSystemLog wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseSystemLog(response);
    }
}
