package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a card status command. Only its status words and raw data are read, so any
 * solicited response wraps.
 */
public class MiuraResponseCardStatus extends MiuraResponse {

    private MiuraResponseCardStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseCardStatus wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseCardStatus(response);
    }
}
