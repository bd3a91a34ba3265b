package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

/**
 * The {@link AbortRequestHandler} implements a {@link MiuraResponseHandler} for an abort
 * command to the MIURA.
 */
public final class AbortRequestHandler extends MiuraResponseHandler {
    
	/**
	 * The error goes to the listener only, and a null listener silences it.
	 */
	@Override
	protected final void fail (final DefaultMposError pError) {
        if (listener != null) {
        	listener.onError(this, pError);
        }
	}

	@Override
	public final void execute() {
		IsoBlockFrame command = new StatusCommand().toPacket();
		accessory.sendData(command.serialize());
	}

    /**
	 * @return {@link MiuraResponseAbort} as an array.
	 */
	@Override
	public final Class[] getWrapperClasses() {
		return new Class[] { MiuraResponseAbort.class };
	}

    /**
     * Responses of other types are ignored and produce no callback. A finished abort response
     * reports success, and anything else is reported as an accessory error.
     */
    @Override
    public final void onResponse (MiuraResponse pResponse) {
        if (pResponse instanceof MiuraResponseAbort) {
        	if (isFinished(pResponse)) {
                if (listener != null) {
                	listener.onSuccess(this);
                }
        	} else {
        		failWithAccessoryError();
        	}
        }
    }

    /**
     * Creates a new {@link AbortRequestHandler} with the given device and listener.
     * @param pDevice the device.
     * @param pListener the listener.
     */
    public AbortRequestHandler (final MiuraPaymentAccessory pDevice, final CommandListener pListener) {
        super(pDevice, pListener);
    }

}
