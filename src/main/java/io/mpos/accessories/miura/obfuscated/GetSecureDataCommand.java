/*
 * Collects secure card data from a Miura accessory by walking through a list of CardDataRequest
 * prompts. execute clears the prompt storage. Each successful reply then advances a step machine
 * that sends one withPrompt request per parameter, in order. After the last request a resetState
 * frame is sent and step becomes RETRIEVE_DATA. A MiuraResponseGetSecureData reply delivers three
 * values to onData, while failed replies map status words to onError or onComplete.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetSecureData;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

public final class GetSecureDataCommand extends MiuraResponseHandler {

    private final DisplayChainListener listener;
    private final AskForCardDataCommand.CardDataRequest[] parameters;

    /**
     * Records which frame was sent last, so onResponse knows what the next successful reply
     * acknowledges; index and currentParameter point at the request in flight.
     */
    private SecureDataStep step = SecureDataStep.UNKNOWN;
    private int index;
    private AskForCardDataCommand.CardDataRequest currentParameter;

    public GetSecureDataCommand(final MiuraPaymentAccessory accessory, final AskForCardDataCommand.CardDataRequest[] parameters, final DisplayChainListener listener) {
        super(accessory);
        this.parameters = parameters;
        // An empty array is rejected because the clear step reads parameters[0] without checking
        // the length.
        if (parameters.length == 0) {
            throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, "Miura get secure data parameters are empty.");
        }
        this.listener = listener;
    }

    @Override
    public final void execute() {
        this.step = SecureDataStep.CLEAR_STORAGE;
        AskForCardDataCommand clearPrompt = AskForCardDataCommand.clearPrompt();
        sendFrame(clearPrompt);
    }

    @Override
    protected final void fail(final DefaultMposError miuraError) {
        listener.onError(miuraError);
    }

    @Override
    public final void onResponse(final MiuraResponse response) {

        if (response instanceof MiuraResponseGetSecureData) {

            MiuraResponseGetSecureData data = (MiuraResponseGetSecureData) response;
            listener.onData(data.getFirstValue(), data.getSecondValue(), data.getThirdValue());

        } else {
            // on fields that are not optional,
            // handle a failed response as error.
            if (!response.isSuccess() && (currentParameter == null || currentParameter.isRequired())) {

                // Before the first parameter is chosen, currentParameter is null, so any failure
                // counts as required. Status 9F 14 maps to INTERNAL_INCONSISTENCY, 9F 41 ends the
                // flow through onComplete, 9F 50 reports an invalid card number, and anything else
                // becomes ACCESSORY_ERROR.
                if (response.getSw1() == (byte) 0x9F && response.getSw2() == 0x14) {
                    DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
                    listener.onError(error);

                } else if (response.getSw1() == (byte) 0x9F && response.getSw2() == 0x41) {
                    listener.onComplete();

                } else if (response.getSw1() == (byte) 0x9F && response.getSw2() == 0x50) {
                    DefaultMposError error = new DefaultMposError(ErrorType.PARAMETER_INVALID);
                    error.setInfo("Invalid Card Number");
                    listener.onError(error);

                } else {
                    DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
                    listener.onError(error);
                }

            } else {
                // This branch runs on success and also on a failure for an optional parameter, so
                // an optional field that fails is skipped and the walk moves on.
                switch (this.step) {

                    case CLEAR_STORAGE: {
                        // When the prompt-clearing command returned,
                        // Send the first parameter request.

                        currentParameter = parameters[index];
                        requestParameter();
                        break;
                    }

                    case REQUEST_DATA: {
                        // Another one done? send another.

                        index++;
                        // With three parameters, the replies to requests 0 and 1 send requests 1
                        // and 2. The reply to request 2 pushes index to 3 and triggers the reset
                        // frame.
                        if (index < parameters.length) {
                            currentParameter = parameters[index];
                            requestParameter();
                        } else {
                            // get data
                            step = SecureDataStep.RETRIEVE_DATA;
                            sendFrame(AskForCardDataCommand.resetState());
                        }

                        break;
                    }

                    // Replies that are not secure data and arrive while in RETRIEVE_DATA or
                    // UNKNOWN change nothing.
                    default:
                        break;
                }
            }
        }
    }

    private void sendFrame(AskForCardDataCommand askCardCommand) {
        IsoBlockFrame frame = askCardCommand.toPacket();
        byte[] data = frame.serialize();
        accessory.sendData(data);
    }

    private void requestParameter() {
        // The step is set before sending so that the reply is matched to REQUEST_DATA.
        step = SecureDataStep.REQUEST_DATA;
        // request real data
        AskForCardDataCommand withPrompt = AskForCardDataCommand.withPrompt(false, currentParameter);
        sendFrame(withPrompt);
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraResponseGetSecureData.class, MiuraResponseEmpty.class};
    }

    enum SecureDataStep {
        UNKNOWN, CLEAR_STORAGE, REQUEST_DATA, RETRIEVE_DATA;

        public static SecureDataStep[] copyValues() {
            return values().clone();
        }
    }
}
