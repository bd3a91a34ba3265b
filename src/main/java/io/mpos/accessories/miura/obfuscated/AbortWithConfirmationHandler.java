package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

/**
 * The {@link AbortWithConfirmationHandler} implements a {@link MiuraResponseHandler} for an abort
 * command to the MIURA. The handler checks for the completion with a {@code 9f 41} error response.
 */
public final class AbortWithConfirmationHandler extends MiuraResponseHandler {
    
	/**
	 * SW1 and SW2 that count as a confirmed abort while awaitingConfirmation is set.
	 */
	private static final byte[] ABORT_SUCCESS_STATUS = { (byte) 0x9f, (byte) 0x41 };
    /**
     * This is set only by the constructor and never changes afterwards, so one handler stays in a
     * single mode.
     */
    private boolean awaitingConfirmation;

	@Override
	protected final void fail(DefaultMposError pError) {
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

    @Override
    public final void onResponse (MiuraResponse pResponse) {
        if (pResponse instanceof MiuraResponseAbort) {
            // In confirmation mode, only a response that is not finished is examined. A finished
            // response gets no callback at all.
            if (awaitingConfirmation) {
                if (!isFinished(pResponse)){
                    // A response that is not finished is a success only when its status words are
                    // 9F 41. Any other status words fail.
                    if (pResponse.getSw1() == ABORT_SUCCESS_STATUS[0] && pResponse.getSw2() == ABORT_SUCCESS_STATUS[1]) {
                        if (listener != null) {
                        	listener.onSuccess(this);
                        }
                    } else {
                        fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "received error response for abort: " + pResponse.toString()));
                    }
                }
            } else {
                // In normal mode, a finished response is a success and any other response is an
                // accessory error.
                if (isFinished(pResponse)) {
                    if (listener != null) {
                    	listener.onSuccess(this);
                    }
                } else {
                    failWithAccessoryError();
                }
            }
        }
    }

    /**
     * Creates a new {@link AbortWithConfirmationHandler} with the given device and listener.
     * @param pDevice the device.
     * @param pListener the listener.
     */
    public AbortWithConfirmationHandler (final MiuraPaymentAccessory pDevice, final CommandListener pListener) {
        // By default the handler does not wait for a confirmation.
        this(pDevice, false, pListener);
    }

    /**
     * Creates a new {@link AbortWithConfirmationHandler} with the given device, the preset value of {@code awaitingConfirmation}, and a listener.
     * @param pDevice the device.
     * @param pAwaitingConfirmation <code>true</code> if the handler should already be waiting for a confirmation response, <code>false</code> if not.
     * @param pListener the listener.
     */
    public AbortWithConfirmationHandler (final MiuraPaymentAccessory pDevice, final boolean pAwaitingConfirmation, final CommandListener pListener) {
        super(pDevice, pListener);
        this.awaitingConfirmation = pAwaitingConfirmation;
    }

}
