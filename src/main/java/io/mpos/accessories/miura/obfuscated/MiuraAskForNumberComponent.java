/*
 * Asks the user to enter a number on the Miura reader, optionally shown next to an amount and its
 * currency, and reports the entered text, an abort or an error to an AskForNumberListener. start()
 * maps the prompt to display line ids and gathers digit limits, a default value and the amount
 * data from the parameters. It then configures a GetNumericCommand and queues it on the accessory.
 * The command's callbacks remove it from the chain and go through finish(), which can show the
 * idle screen first, and then deliver(), which clears state and chooses the callback.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public final class MiuraAskForNumberComponent implements InteractionTask {

    private MiuraPaymentAccessory accessory;
    private AskForNumberInteractionParameters parameters;
    private AskForNumberListener listener;

    /**
     * Set only when start() reaches the command stage; cancel() uses it to choose between an abort
     * request and ending the task at once.
     */
    private GetNumericCommand numberHandler;

    private boolean started;

    private boolean finished;

    public MiuraAskForNumberComponent(MiuraPaymentAccessory accessory,
                                      AskForNumberInteractionParameters parameters,
                                      AskForNumberListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    private void reset() {
        this.started = false;
        this.finished = false;
        this.numberHandler = null;
    }

    @Override
    public final void start() {
        started = true;

        int[] promptIds = PromptDisplayMapper.getDisplayLines(parameters.getInteractionPrompt(), parameters.getPromptIndexes(), parameters.isDisplayAmount());
        // A null mapping ends the task with an accessory error before anything is sent to the
        // reader; finish() still honours the idle screen option on this path.
        if (promptIds == null) {
            finish(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The prompts cannot be null"));
            return;
        }

        Integer maxIntegerDigits = parameters.getIntegerDigits();
        Integer maxFractionDigits = parameters.getFractionDigits();

        BigDecimal defaultNumber = parameters.getDefaultNumber();
        boolean autoConfirm = parameters.isAutoConfirm();

        BigDecimal amount = null;
        String currency = null;
        String exponent = null;
        if (parameters.isDisplayAmount()) {
            amount = parameters.getAmount();
            Currency cur = parameters.getCurrency();
            CurrencyWrapper currencyWrapper = new CurrencyWrapper(cur, accessory.getLocale());
            // The exponent sent with the amount is the caller's fraction-digit limit when one is
            // given, and otherwise the currency's own exponent. For example, a currency with
            // exponent 2 and no limit gives "2".
            if (maxFractionDigits == null) {
                exponent = Integer.toString(currencyWrapper.getExponent());
            } else {
                exponent = Integer.toString(maxFractionDigits);
            }
            // The currency is sent as its numeric ISO code in decimal text. When no amount is
            // displayed, amount, currency and exponent all stay null.
            currency = Integer.toString(currencyWrapper.getIsoNumber());
        }

        // finished is set only by cancel(), so the command is built only if the task has not been
        // cancelled by this point.
        if (!finished) {
            numberHandler = new GetNumericCommand(
                    accessory,
                    promptIds,
                    accessory.getLocale(), new FileChainListener() {

                // A completion without data is reported as a user abort, because finish() gets
                // neither a number nor an error.
                @Override
                public void onComplete(MiuraResponseHandler handler) {
                    accessory.removeChainHandler(handler);
                    finish(null, null);
                }

                @Override
                public void onError(MiuraResponseHandler handler, MposError error) {
                    accessory.removeChainHandler(handler);
                    finish(null, error);
                }

                @Override
                public void onCompleteWith(MiuraResponseHandler handler, String data) {
                    accessory.removeChainHandler(handler);
                    finish(data, null);
                }
            });
            // Both limits are Integer objects and may be null, as the exponent logic above already
            // allows for.
            numberHandler.setLengths(maxIntegerDigits, maxFractionDigits);
            numberHandler.setMasked(autoConfirm);
            numberHandler.setValue(defaultNumber);
            numberHandler.setAmount(amount, currency, exponent);
            accessory.addAndSetupChainHandler(numberHandler);
        }
    }

    @Override
    public final void cancel() {
        if (started && !finished) {
            finished = true;
            if (numberHandler != null) {
                // The abort handler only removes itself from the chain. The task's listener is not
                // called here but through the numeric command's own callbacks.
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
                // Without a command there is nothing to abort on the reader, so the task ends as
                // an abort.
                finish(null, null);
            }
        }
    }

    @Override
    public final boolean isActive() {
        return started;
    }

    /**
     * The result is held in final parameters so the idle screen callback can report it. The idle
     * screen's own outcome and error are ignored.
     */
    private void finish(final String number, final MposError error) {
        if (!parameters.isShowIdleScreen()) {
            deliver(number, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void failure(Accessory accessoryInstance, MposError e) {
                    deliverResult(number, error);
                }

                @Override
                public void success(Accessory accessoryInstance) {
                    deliverResult(number, error);
                }
            });
        }
    }

    private void deliverResult(String number, MposError error) {
        deliver(number, error);
    }

    /**
     * Clears state before calling the listener. Precedence is error, then number, then a
     * USER_ABORTED abort when both are null.
     */
    private void deliver(String number, MposError error) {
        reset();

        if (error != null) {
            listener.failure(error);
            return;
        }

        if (number != null) {
            listener.success(number);
            return;
        }

        listener.aborted(AbortReason.USER_ABORTED);
    }
}
