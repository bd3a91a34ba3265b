/*
 * Every method returns void and reports only through the listener it is given, so the outcome
 * (success, failure, abort, skip or cancel, depending on the listener type) arrives later as a
 * callback. Being an AccessoryComponent, the interaction can also be checked with isBusy and
 * stopped with abort while it runs.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener;
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Asks the customer or merchant for input on the accessory: confirmations, numbers, card data,
 * tips and the details of a mail/telephone order; and shows text or the idle screen.
 */
public interface InteractionComponent extends AccessoryComponent {

    void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener);

    void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener);

    void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener);

    void askForOrderType(AskForOrderTypeListener listener);

    /**
     * Takes card data, such as the CardData a successful askForCardDataWithParameters delivers,
     * together with the postal code and house number, and reports the shopper's answer through a
     * confirmation listener.
     */
    void askForReview(CardData cardData, String postalCode, String houseNumber, AskForConfirmationListener listener);

    void askForTip(TippingParameters.BasicTippingParameters tipParameters, TransactionParameters transactionParameters, AskForTipListener listener);

    /**
     * The SecureFieldUiConfiguration passed to this listener's success is the same type that
     * setUiConfiguration accepts.
     */
    void askForUiConfiguration(AskForUiConfigurationListener configurationListener);

    void displayIdleScreen(GenericInteractionComponentListener listener);

    void displayText(String[] textLines, GenericInteractionComponentListener listener);

    void setUiConfiguration(SecureFieldUiConfiguration configuration);
}
