package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a P2PE initialise command. Only its status words and raw data are read, so any
 * solicited response wraps.
 */
public class MiuraResponseP2PEInitialise extends MiuraResponse {

    private MiuraResponseP2PEInitialise(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseP2PEInitialise wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEInitialise(response);
    }
}
