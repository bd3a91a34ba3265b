package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a read binary command; the data is the file content read. Only its status words and
 * raw data are read, so any solicited response wraps.
 */
public class MiuraResponseReadBinary extends MiuraResponse {

    private MiuraResponseReadBinary(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseReadBinary wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseReadBinary(response);
    }
}
