package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;

/**
 * Whether the shopper chose credit or debit on the accessory, aborted, or the selection failed.
 */
public interface InteractionCreditDebitSelectionListener {

    void aborted(Accessory accessory);

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type type);
}
