/*
 * Creates ProviderOptions from the values it will report back, with the first three arguments
 * matching its getters and the last its getSupportedActions.
 */
package io.mpos.provider;

import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * Builds checked {@link ProviderOptions}.
 */
public interface ProviderOptionsFactory {

    ProviderOptions createProviderOptions(ProviderMode providerMode, String merchantIdentifier, String secretKey, EnumSet<TransactionAction> supportedTransactionActions);
}
