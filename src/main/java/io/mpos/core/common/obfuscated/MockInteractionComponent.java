/*
 * Mock interaction component. The prompts for card data, confirmation, number, tip, idle screen
 * and text go through answer, which marks the component busy, waits a short mock delay in the
 * background, then calls the normal or the abort callback depending on whether abort was called
 * meanwhile. The order-type, review and UI-configuration prompts answer on the caller's thread
 * with no delay and never set busy.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener;
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;

/**
 * Interaction component for the mock accessory. The mock customer answers each prompt after a
 * short mock delay: card data of a test card, OK to confirmations, no number (skip) and no tip,
 * and the texts count as shown. The MOTO prompts are answered at once, as on a reader without
 * them.
 */
public class MockInteractionComponent implements InteractionComponent {

    private static final String TEST_CARD_NUMBER = "4111111111111111";
    private static final String TEST_CARD_EXPIRY = "12/30";
    private static final String TEST_CARD_CVV = "123";

    private final MockDelay delay;
    /**
     * Shared by every prompt: busy is true from answer until its delay ends, and aborted is reset
     * at the start of each answer.
     */
    private volatile boolean busy;
    private volatile boolean aborted;

    public MockInteractionComponent(MockConfiguration mockConfiguration, MockDelay delay) {
        this.delay = delay;
    }

    /**
     * Runs the answer after a short delay, unless abort() came first.
     */
    private void answer(Runnable answer, Runnable onAbort) {
        busy = true;
        // Reset here, so an abort that came before this prompt does not cancel it.
        aborted = false;
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // busy turns false before the callback runs, so isBusy already reports false inside
            // the listener.
            busy = false;
            (aborted ? onAbort : answer).run();
            return null;
        });
    }

    @Override
    public void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
        // An abort during the delay reports USER_ABORTED instead of the test card data.
        answer(() -> listener.success(new DefaultCardData(TEST_CARD_NUMBER, TEST_CARD_EXPIRY, TEST_CARD_CVV)),
                () -> listener.aborted(AbortReason.USER_ABORTED));
    }

    @Override
    public void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
        // On abort the listener's aborted method is called with no reason.
        answer(() -> listener.success(ConfirmationKey.OK), listener::aborted);
    }

    @Override
    public void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
        // Even without an abort the mock gives no number: the listener is told to skip.
        answer(listener::skip, () -> listener.aborted(AbortReason.USER_ABORTED));
    }

    @Override
    public void askForOrderType(AskForOrderTypeListener listener) {
        listener.success(null);
    }

    @Override
    public void askForReview(CardData cardData, String postalCode, String houseNumber, AskForConfirmationListener listener) {
        listener.success(ConfirmationKey.OK);
    }

    @Override
    public void askForTip(TippingParameters.BasicTippingParameters tipParameters, TransactionParameters transactionParameters, AskForTipListener listener) {
        // A tip of zero is answered; an abort cancels the tip prompt instead.
        answer(() -> listener.success(BigDecimal.ZERO), listener::cancel);
    }

    @Override
    public void askForUiConfiguration(AskForUiConfigurationListener configurationListener) {
        configurationListener.skip();
    }

    @Override
    public void displayIdleScreen(GenericInteractionComponentListener listener) {
        // Both paths call success, so an abort during the delay still reports the display as done.
        answer(listener::success, listener::success);
    }

    @Override
    public void displayText(String[] textLines, GenericInteractionComponentListener listener) {
        answer(listener::success, listener::success);
    }

    @Override
    public void setUiConfiguration(SecureFieldUiConfiguration configuration) {
        // The mock has no secure field UI.
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.INTERACTION;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void abort() {
        // Only sets the flag: a pending answer checks it when its delay ends, and the next prompt
        // clears it.
        aborted = true;
    }
}
