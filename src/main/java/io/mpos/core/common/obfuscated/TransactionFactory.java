package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Builds the SDK's transaction for parameters the way a registration does, with the given
 * accessory details, identifier and mode.
 */
public class TransactionFactory {

    public DefaultTransaction createTransaction(TransactionParameters parameters, AccessoryDetails accessoryDetails,
                                                String identifier, TransactionMode mode) {
        DefaultTransaction transaction = new TransactionLocalRegistrationService().createTransaction(parameters);
        transaction.setAccessoryDetails(accessoryDetails);
        transaction.setIdentifier(identifier);
        transaction.setMode(mode);
        return transaction;
    }
}
