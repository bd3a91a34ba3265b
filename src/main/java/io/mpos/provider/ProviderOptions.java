package io.mpos.provider;

import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * The merchant account a provider works for (mode, identifier and secret key) and the
 * transaction actions the integrator supports.
 */
public interface ProviderOptions {

    ProviderMode getProviderMode();

    String getMerchantIdentifier();

    String getMerchantSecretKey();

    EnumSet<TransactionAction> getSupportedActions();
}
