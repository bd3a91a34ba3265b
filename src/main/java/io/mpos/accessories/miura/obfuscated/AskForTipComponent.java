/*
 * Declares an accessory component that asks for a tip using the basic tipping settings and the
 * transaction parameters, and reports the outcome to an AskForTipListener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public interface AskForTipComponent extends AccessoryComponent {
    void askForTip(TippingParameters.BasicTippingParameters parameters, TransactionParameters transactionParams, AskForTipListener listener);
}
