package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a display text command. Only its status words and raw data are read, so any
 * solicited response wraps.
 */
public class MiuraResponseDisplayText extends MiuraResponse {

    private MiuraResponseDisplayText(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseDisplayText wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseDisplayText(response);
    }
}
