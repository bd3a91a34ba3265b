package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Waits for the shopper's card on the accessory and reports the details of the card presented.
 * The state says why the card is asked for, and so which interfaces are offered.
 */
public interface CardDetectionWorkflow extends Abortable {

    void setState(FallbackReason state);

    void start(GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> listener);
}
