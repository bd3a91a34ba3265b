/*
 * Holds one fixed set of provider options, the mode, the merchant credentials and the supported
 * transaction actions, all set once in the constructor and returned as stored.
 */
package io.mpos.shared.provider;

import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * The SDK's own {@link ProviderOptions}, as built by {@link DefaultProviderOptionsFactory}.
 */
public class DefaultProviderOptions implements ProviderOptions {

    private final ProviderMode mProviderMode;
    private final String mMerchantIdentifier;
    private final String mMerchantSecretKey;
    private final EnumSet<TransactionAction> mSupportedActions;

    /**
     * No argument is checked, so null values are kept. The EnumSet is stored and returned as
     * given, not copied, so later changes by the caller or by a reader of getSupportedActions show
     * through here.
     */
    public DefaultProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        mProviderMode = providerMode;
        mMerchantIdentifier = merchantIdentifier;
        mMerchantSecretKey = merchantSecretKey;
        mSupportedActions = supportedActions;
    }

    @Override
    public ProviderMode getProviderMode() {
        return mProviderMode;
    }

    @Override
    public String getMerchantIdentifier() {
        return mMerchantIdentifier;
    }

    @Override
    public String getMerchantSecretKey() {
        return mMerchantSecretKey;
    }

    @Override
    public EnumSet<TransactionAction> getSupportedActions() {
        return mSupportedActions;
    }

    @Override
    public String toString() {
        // Leaves the merchant secret key out, printing only the mode, the identifier and the
        // actions.
        return "DefaultProviderOptions{providerMode=" + mProviderMode + ", merchantIdentifier='" + mMerchantIdentifier
                + "', supportedActions=" + mSupportedActions + "}";
    }
}
