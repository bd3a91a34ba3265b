/*
 * Shows a prompt on the Miura display, waits for the user to press one of the keys the parameters
 * accept, and reports that key, an abort or an error to an AskForConfirmationListener. start()
 * displays the prompt lines, optionally centred to the display's line width. Only after the
 * display succeeds does startConfirmation() queue a KeyboardStatusHandler, whose key events are
 * mapped to ConfirmationKey values. Endings go through finish(), which may show the idle screen
 * first, and then complete(), which clears state and picks the listener callback.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationServer;

public final class MiuraAskForConfirmationComponent implements InteractionTask {

    private MiuraPaymentAccessory accessory;
    private AskForConfirmationInteractionParameters parameters;
    private AskForConfirmationListener listener;
    /**
     * Created only after the prompt is shown and null before that, which is why cancel() checks it
     * before removing it from the chain.
     */
    private KeyboardStatusHandler confirmationHandler;

    private boolean started;

    /**
     * Set by cancel() or a display error so that neither ends the task twice; the key and
     * handler-error paths do not set it, and reset() clears it.
     */
    private boolean finished;

    public MiuraAskForConfirmationComponent(MiuraPaymentAccessory accessory,
                                            AskForConfirmationInteractionParameters parameters,
                                            AskForConfirmationListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    private void reset() {
        this.started = false;
        this.finished = false;
        this.confirmationHandler = null;
    }

    @Override
    public final void start() {
        started = true;
        String[] lines = parameters.getPrompt();
        if (parameters.isCenterText()) {
            lines = LocalizationServer.centerArrayLines(lines, accessory.getDisplayModule().getLineWidth());
        }

        // The keyboard is armed only in the display success callback, so key presses are not
        // listened for before the prompt appears. A display failure goes to onDisplayError()
        // instead.
        accessory.getDisplayModule().displayText(lines, GenericOperationSuccessFailureListenerFactory
                .genericOperationSuccessFailureListener((operation, result) ->
                        startConfirmation((Accessory) operation, (String[]) result),
                        (operation, error) -> onDisplayError((Accessory) operation, error)));
    }

    @Override
    public final void cancel() {
        // Removes the keyboard handler if it is already in the chain, then ends the task as an
        // abort, because finish() gets neither a key nor an error.
        if (started && !finished) {
            finished = true;
            if (confirmationHandler != null) {
                accessory.removeChainHandler(confirmationHandler);
            }
            finish(null, null);
        }
    }

    @Override
    public final boolean isActive() {
        return started;
    }

    private void onDisplayError(Accessory accessory, MposError error) {
        // Ignored if the task was already cancelled or reset; otherwise the display error ends the
        // task.
        if (started && !finished) {
            finished = true;
            finish(null, error);
        }
    }

    /**
     * Precedence is error, then key, then abort, so a call with both values null reports
     * aborted(). reset() runs first, so the listener sees the task as inactive.
     */
    private void complete(ConfirmationKey key, MposError error) {
        reset();

        if (error != null) {
            listener.failure(error);
            return;
        }

        if (key != null) {
            listener.success(key);
            return;
        }

        listener.aborted();
    }

    private void startConfirmation(Accessory accessory, String[] operationResult) {
        // Skips arming the keyboard if cancel() or a display error ended the task while the prompt
        // was being shown.
        if (started && !finished) {
            confirmationHandler = new KeyboardStatusHandler(this.accessory, new CommandListener() {
                @Override
                public void onSuccess(MiuraResponseHandler handler) {
                    // Success of the keyboard command does not end the task; only a key event
                    // passed through onAccessoryKey() or an error does.
                    return;
                }

                @Override
                public void onError(MiuraResponseHandler handler, MposError error) {
                    // An error from the keyboard handler removes the handler and ends the task
                    // with that error.
                    MiuraAskForConfirmationComponent.this.accessory.removeChainHandler(handler);
                    finishFromListener(null, error);
                }
            }, (handler, key) -> onAccessoryKey(handler, key));
            this.accessory.addAndSetupChainHandler(confirmationHandler);
        }
    }

    private void onKeyConfirmed(ConfirmationKey key, MiuraResponseHandler handler) {
        // Keys that are not among the accepted confirmation keys are ignored and the handler stays
        // in the chain, so the user can press another key.
        if (parameters.getConfirmationKeys().contains(key)) {
            accessory.removeChainHandler(handler);
            finish(key, null);
        }
    }

    /**
     * With the idle screen option, the result captured here is reported once the idle screen call
     * returns, whether it succeeded or failed; the idle screen's own error e is dropped.
     */
    private void finish(final ConfirmationKey key, final MposError error) {
        if (!parameters.isShowIdleScreen()) {
            complete(key, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void failure(Accessory accessoryInstance, MposError e) {
                    completeFromListener(key, error);
                }

                @Override
                public void success(Accessory accessoryInstance) {
                    completeFromListener(key, error);
                }
            });
        }
    }
    private void finishFromListener(ConfirmationKey key, MposError error) {
        finish(key, error);
    }

    private void completeFromListener(ConfirmationKey key, MposError error) {
        complete(key, error);
    }
    /**
     * OK, CANCEL and BACK are mapped and then checked once after the switch. NUMERIC is checked
     * inside its own case. Any other event is ignored.
     */
    private void onAccessoryKey(MiuraResponseHandler handler, AccessoryKeyEvent key) {
        ConfirmationKey cKey;
        switch (key) {
            case OK:
                cKey = ConfirmationKey.OK;
                break;
            case CANCEL:
                cKey = ConfirmationKey.CANCEL;
                break;
            case BACK:
                cKey = ConfirmationKey.BACK;
                break;
            case NUMERIC:
                // handled here, then falls through to return
                onKeyConfirmed(ConfirmationKey.NUMERIC, handler);
            default:
                return;
        }
        onKeyConfirmed(cKey, handler);
    }
}
