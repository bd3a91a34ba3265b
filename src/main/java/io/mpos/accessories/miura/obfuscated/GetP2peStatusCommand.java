/*
 * Queries the P2PE status of a Miura accessory and reports key and card states to an
 * EncryptionDetailsListener. execute sends the serialized packet of a ResetCommand. onResponse
 * acts only on a finished MiuraResponseP2PEStatus2 and translates its two states into
 * EncryptionDetailsState values for onDetailsChanged. Failures end in onError through fail.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public final class GetP2peStatusCommand extends MiuraResponseHandler {

    /**
     * May be null; every reporting path checks for it, so a null listener just drops results.
     */
    private EncryptionDetailsListener listener;

    @Override
    protected final void fail(final DefaultMposError miuraError) {
        if (this.listener != null) {
            this.listener.onError(this, miuraError);
        }
    }

    public GetP2peStatusCommand(final MiuraPaymentAccessory accessory, EncryptionDetailsListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public final void execute() {
        ResetCommand resetCommand = new ResetCommand();
        accessory.sendData(resetCommand.toPacket().serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseP2PEStatus2.class};
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEStatus2) {
            if (isFinished(response)) {
                MiuraResponseP2PEStatus2 p2pe = (MiuraResponseP2PEStatus2) response;

                // Any key state other than the four listed leaves UNKNOWN; CERTIFICATE_ERROR is
                // folded into the generic ERROR state.
                EncryptionDetailsState keyDetailsState = EncryptionDetailsState.UNKNOWN;
                switch (p2pe.getKeyState()) {
                    case NOT_INITIALIZED:
                        keyDetailsState = EncryptionDetailsState.NOT_INITIALIZED;
                        break;
                    case AWAITING_KEYS:
                        keyDetailsState = EncryptionDetailsState.AWAITING_KEYS;
                        break;
                    case READY:
                        keyDetailsState = EncryptionDetailsState.READY;
                        break;
                    case CERTIFICATE_ERROR:
                        keyDetailsState = EncryptionDetailsState.ERROR;
                        break;
                }

                // Card state uses the same mapping as the key state, in a separate switch over
                // getCardState.
                EncryptionDetailsState cardDetailsState = EncryptionDetailsState.UNKNOWN;
                switch (p2pe.getCardState()) {
                    case NOT_INITIALIZED:
                        cardDetailsState = EncryptionDetailsState.NOT_INITIALIZED;
                        break;
                    case AWAITING_KEYS:
                        cardDetailsState = EncryptionDetailsState.AWAITING_KEYS;
                        break;
                    case READY:
                        cardDetailsState = EncryptionDetailsState.READY;
                        break;
                    case CERTIFICATE_ERROR:
                        cardDetailsState = EncryptionDetailsState.ERROR;
                        break;
                }

                if (this.listener != null) {
                    // Argument order is card state first, then key state, the reverse of the order
                    // in which they are computed.
                    this.listener.onDetailsChanged(this, cardDetailsState, keyDetailsState);
                }

            } else {
                // Replies of this type that isFinished rejects go to failWithAccessoryError; other
                // response types are ignored.
                failWithAccessoryError();
            }
        }
    }
}
