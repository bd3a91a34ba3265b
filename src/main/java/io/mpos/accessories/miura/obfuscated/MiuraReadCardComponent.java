/*
 * Reads a magstripe card on the Miura reader as the card component and reports card details, an
 * abort or an error to a ReadCardListener. readCard() rejects overlapping reads and shows a swipe
 * prompt; once the prompt is on screen, it queues a CardDetectionHandler limited to the magstripe
 * interface. The handler's callbacks, a display error and abort() all lead to finish(), which may
 * show the idle screen first, and then to complete(), which clears state and picks the listener
 * callback. The aborting flag blocks a second ending once any ending has begun.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;

import java.util.EnumSet;
import java.util.Objects;

public final class MiuraReadCardComponent implements CardComponent {

    private MiuraPaymentAccessory accessory;

    /**
     * Created only after the swipe prompt is shown; abort() removes it from the chain if it is
     * present.
     */
    private CardDetectionHandler magstripeHandler;

    private ReadCardParameters parameters;
    private ReadCardListener listener;
    
    /**
     * True from an accepted readCard() until complete(); isBusy() reports it, and any readCard()
     * made while it is set is refused.
     */
    private boolean reading;
    
    /**
     * Set by both abort() and finish() so that only the first ending path acts; resetState()
     * clears it.
     */
    private boolean aborting;
    
    public MiuraReadCardComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    @Override
    public final void abort() {
        // Acts only while a read is running and no ending has begun; otherwise the call is
        // ignored.
        if (reading && !aborting) {
            aborting = true;
            if (magstripeHandler != null) {
                accessory.removeChainHandler(magstripeHandler);
            }
            // Ends the read as an abort with no details or error, which complete() turns into
            // aborted().
            finish(true, null, null);
        }
    }

    @Override
    public final AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public final boolean isBusy() {
        return reading;
    }

    @Override
    public final void readCard(ReadCardParameters parameters, ReadCardListener listener) {
        // The busy error goes to the new caller's listener. The running read keeps its own
        // listener and parameters.
        if (reading) {
            listener.failure(new DefaultMposError(
                    ErrorType.ACCESSORY_BUSY,
                    "A read card task is ongoing"));
            return;
        } else {
            reading = true;
        }

        this.listener = listener;
        this.parameters = parameters;

        LocalizationPromptParameters promptParameters =
                new LocalizationPromptParameters.Builder(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT)
                .initFromPaymentAccessory(accessory)
                .build();
        // The prompt is the swipe-card prompt without an amount, built from the accessory's
        // settings.
        String[] args = LocalizationServer.getInstance().getCenteredLocalizationArray(promptParameters);

        // Detection starts only in the display success callback, so the reader waits for a swipe
        // only after the prompt is shown. A display failure ends the read with that error.
        accessory.getDisplayModule().displayText(
                args,
                    GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                            (accessoryParam, result) -> startMagstripe((Accessory)accessoryParam, (String[])result),
                            (accessoryParam, error) -> onDisplayError((Accessory) accessoryParam, error)));
    }

    private void resetState() {
        reading = false;
        aborting = false;
        listener = null;
        parameters = null;
        magstripeHandler = null;
    }
    
    /**
     * The listener is copied to a local variable first because resetState() sets the field to
     * null.
     */
    private void complete(boolean abort, CardDetails details, MposError error) {
        ReadCardListener readListener = listener;
        // Clearing before the callback lets the listener start a new read from inside it; the
        // listener and parameters of this read are dropped.
        resetState();
        // Precedence is error, then abort, then details; if all three are empty, no callback is
        // made and the read simply ends.
        if (readListener != null) {
            if (error != null) {
                readListener.failure(error);
            } else if (abort) {
                readListener.aborted();
            } else if (details != null) {
                readListener.success(details);
            }
        }
    }

    private void onDisplayError(Accessory accessory, MposError error) {
        finish(false, null, error);
    }

    private void startMagstripe(Accessory accessory, String[] operationResult) {
        // Skips detection if the read was aborted or ended while the prompt was on screen.
        if (!reading || aborting) {
            return;
        }
        // Each callback removes the handler from the accessory's chain before ending the read.
        magstripeHandler = new CardDetectionHandler(this.accessory, new MagstripeChainListener() {
            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                MiuraReadCardComponent.this.accessory.removeChainHandler(handler);
                // result unused
                Objects.toString(error);
                finishFromHandler(false, null, error);
            }

            @Override
            public void onCancel(MiuraResponseHandler handler, AbstractCardProcessingModule.CancelReason reason) {
                MiuraReadCardComponent.this.accessory.removeChainHandler(handler);
                // result unused
                reason.name();
                // A cancel reported by the reader is handled like abort(), giving aborted() with
                // no details.
                finishFromHandler(true, null, null);
            }

            @Override
            public void onMagstripeCard(MiuraResponseHandler handler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
                MiuraReadCardComponent.this.accessory.removeChainHandler(handler);
                // result unused
                Objects.toString(magstripeInformation);
                // Card details are built from the magstripe data delivered with the swipe.
                DefaultCardDetails details = new DefaultCardDetails(magstripeInformation);
                finishFromHandler(false, details, null);
            }
        }, EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), true);
        this.accessory.addAndSetupChainHandler(magstripeHandler);
    }
    
    private void finishFromHandler(boolean abort, CardDetails details, MposError error) {
        finish(abort, details, error);
    }
    
    private void finish(boolean abort, CardDetails details, MposError error) {
        // reading stays set until complete(), so isBusy() returns true while the idle screen is
        // shown; aborting is set so abort() does nothing meanwhile. parameters is still read below.
        aborting = true;
        // parameters is set by readCard() and cleared only in complete(), so it is non-null
        // whenever a running read reaches this point.
        if (!parameters.isShowIdleScreen()) {
            complete(abort, details, error);
        } else {
            // The idle screen's own outcome is ignored; the read result captured here is reported
            // either way.
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void failure(Accessory accessoryInstance, MposError e) {
                    completeFromIdleScreen(abort, details, error);
                }

                @Override
                public void success(Accessory accessoryInstance) {
                    completeFromIdleScreen(abort, details, error);
                }
            });
        }
    }

    private void completeFromIdleScreen(boolean abort, CardDetails details, MposError error) {
        complete(abort, details, error);
    }
}
