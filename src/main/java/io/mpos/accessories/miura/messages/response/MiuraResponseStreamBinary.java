package io.mpos.accessories.miura.messages.response;

/**
 * The reply to a streamed file upload step; its data, if any, is the device's. Only its status
 * words and raw data are read, so any solicited response wraps.
 */
public class MiuraResponseStreamBinary extends MiuraResponse {

    private MiuraResponseStreamBinary(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
    }

    public static MiuraResponseStreamBinary wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseStreamBinary(response);
    }
}
