package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.FileDigests;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

/**
 * The {@link DisplayTextRequestHandler} implements a {@link MiuraResponseHandler} for the output of text lines
 * on the MIURA device.
 */
public final class DisplayTextRequestHandler extends MiuraResponseHandler {
    
    /** The lines that should be displayed. */
    private String[] lines;
    
	@Override
	protected final void fail (final DefaultMposError pError) {
        if (listener != null) {
        	listener.onError(this, pError);
        }
	}

	@Override
	public final void execute() {
        // Normalization is applied only when the accessory supports UTF-8. lines is the caller's
        // own array, not a copy, so any change normalizeStrings makes to it is visible to the
        // caller.
        if (accessory.supportsUTF8()) {
            FileDigests.normalizeStrings(lines);
        }
		PrintTextCommand printCommand = new PrintTextCommand (lines, false);
		// The encoding flag must match the check above, so that text normalized for UTF-8 is sent
		// as UTF-8.
		printCommand.setUtf8(accessory.supportsUTF8());
		IsoBlockFrame command = printCommand.toPacket();
		accessory.sendData(command.serialize());
	}

    /**
	 * @return {@link MiuraResponseDisplayText} as an array.
	 */
	@Override
	public final Class[] getWrapperClasses() {
		return new Class[] { MiuraResponseDisplayText.class };
	}

    @Override
    public final void onResponse (MiuraResponse pResponse) {
        // Other response types are ignored without a callback.
        if (pResponse instanceof MiuraResponseDisplayText) {
        	// A response that is not finished fails as an accessory error, and only a finished one
        	// reports success.
        	if (!isFinished(pResponse)) {
        		failWithAccessoryError();
        	} else {
                if (listener != null) {
                	listener.onSuccess(this);
                }
            }
        }
    }

    /**
     * Creates a new {@link DisplayTextRequestHandler} with the given device and listener.
     * @param pDevice the device.
     * @param pLines the lines to display.
     * @param pListener the listener.
     */
    public DisplayTextRequestHandler (final MiuraPaymentAccessory pDevice, final String[] pLines, final CommandListener pListener) {
        super(pDevice, pListener);
        // The array is stored by reference and used later in execute, so changes the caller makes
        // before then are what get displayed.
        this.lines = pLines;
    }

}
