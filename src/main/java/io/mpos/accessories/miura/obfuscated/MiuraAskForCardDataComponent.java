/*
 * Collects a card number, an expiry date and a CVV from the Miura reader as one interaction task
 * and reports the outcome to an AskForCardDataListener. start() builds three data requests, wraps
 * them in a GetSecureDataCommand and queues that command on the accessory's chain of response
 * handlers. The command's callbacks end the task by clearing state and then calling the listener.
 * cancel() queues an abort request if the command exists and otherwise ends the task directly,
 * optionally after the idle screen is shown.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public final class MiuraAskForCardDataComponent implements InteractionTask {

    private final MiuraPaymentAccessory accessory;
    private final AskForCardDataParameters parameters;
    private final AskForCardDataListener listener;
    /**
     * Set by start() and cleared by reset(); cancel() uses it to choose between sending an abort
     * request and ending the task directly.
     */
    private GetSecureDataCommand cardDataHandler;

    /**
     * True from start() until reset(); isActive() reports it, and cancel() does nothing while it
     * is false.
     */
    private boolean started;

    /**
     * Set by the first effective cancel() so that repeated calls are ignored until reset() clears
     * it.
     */
    private boolean finishing;

    public MiuraAskForCardDataComponent(MiuraPaymentAccessory accessory,
                                        AskForCardDataParameters parameters,
                                        AskForCardDataListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * Each completion path calls this before the listener, so the listener already sees isActive()
     * as false.
     */
    private void reset() {
        this.started = false;
        this.finishing = false;
        this.cardDataHandler = null;
    }

    @Override
    public final void start() {
        started = true;

        // Each request pairs a data type with the entry field codes it fills and a boolean flag.
        // The PAN spans two field codes and the expiry date and CVV one each; only the CVV request
        // sets the flag to true.
        AskForCardDataCommand.CardDataRequest[] requests = {
                new AskForCardDataCommand.CardDataRequest(
                        AskForCardDataCommand.CardDataType.PAN,
                        new int[] {
                                CardEntryField.CARD_NUMBER_FIRST_LINE.getCode(),
                                CardEntryField.CARD_NUMBER_SECOND_LINE.getCode()
                        },
                        false),
                new AskForCardDataCommand.CardDataRequest(
                        AskForCardDataCommand.CardDataType.EXPIRY_DATE_MMYY,
                        new int[] {
                                CardEntryField.EXPIRY_DATE_MMYY.getCode()
                        },
                        false),
                new AskForCardDataCommand.CardDataRequest(
                        AskForCardDataCommand.CardDataType.CVV,
                        new int[] {
                                CardEntryField.CVV.getCode()
                        },
                        true)
        };

        // A plain completion without data is reported as a USER_ABORTED abort. An error ends the
        // task with that error. Data is wrapped as DefaultCardData and delivered as success.
        cardDataHandler = new GetSecureDataCommand(accessory,
                requests,
                new DisplayChainListener() {
                    @Override
                    public void onComplete() {
                        // State is cleared before the listener runs, so a cancel() made from
                        // inside the callback finds started false and does nothing.
                        reset();
                        listener.aborted(AbortReason.USER_ABORTED);
                    }

                    @Override
                    public void onError(MposError error) {
                        finishWithError(error);
                    }

                    @Override
                    public void onData(String cardNr, String expiryDate, String cvv) {
                        DefaultCardData data = new DefaultCardData(cardNr, expiryDate, cvv);
                        reset();
                        listener.success(data);
                    }
                });

        // cardDataHandler is assigned before the command is queued, so a cancel() during the
        // exchange takes the abort-request path.
        accessory.addAndSetupChainHandler(cardDataHandler);
    }

    @Override
    public final void cancel() {
        // Only the first cancel() after start() acts; later calls, and calls made before start(),
        // return without effect.
        if (started && !finishing) {
            finishing = true;
            if (cardDataHandler != null) {
                // The abort handler only removes itself from the chain on either outcome. The
                // task's listener is not called here; that is left to the card data command's
                // callbacks.
                AbortRequestHandler abortHandler =
                        new AbortRequestHandler(accessory, new CommandListener() {

                            @Override
                            public void onSuccess(MiuraResponseHandler handler) {
                                accessory.removeChainHandler(handler);
                            }

                            @Override
                            public void onError(MiuraResponseHandler handler,
                                                MposError error) {
                                accessory.removeChainHandler(handler);
                            }
                        });
                accessory.addAndSetupChainHandler(abortHandler);
            } else {
                // With no command to abort, the task ends directly: at once when the idle screen
                // is not wanted, and otherwise after the idle screen call returns, whatever its
                // outcome.
                if (!parameters.isShowIdleScreen()) {
                    finish(null);
                } else {
                    accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                        @Override
                        public void failure(Accessory accessoryInstance, MposError e) {
                            finishWithError(null);
                        }

                        @Override
                        public void success(Accessory accessoryInstance) {
                            finishWithError(null);
                        }
                    });
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        return started;
    }

    private void finish(MposError error) {
        reset();

        if (error != null) {
            listener.failure(error);
            return;
        }

        listener.failure(null);
    }

    private void finishWithError(MposError error) {
        finish(error);
    }
}
