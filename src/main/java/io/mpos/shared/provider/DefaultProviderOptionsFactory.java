/*
 * Validates the merchant identifier, secret key and action set, then packs them together with the
 * mode into a DefaultProviderOptions.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TextUtils2;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public class DefaultProviderOptionsFactory implements ProviderOptionsFactory {

    @Override
    public ProviderOptions createProviderOptions(ProviderMode providerMode, String merchantIdentifier, String secretKey, EnumSet<TransactionAction> supportedTransactionActions) {

        // The checks run in this order and stop at the first failure. For example, with a bad
        // identifier and a null action set, the caller sees only the identifier message.
        if (!TextUtils2.isHexIdentifier(merchantIdentifier)) {
            throw new IllegalArgumentException("Invalid merchantIdentifier");
        }
        // Acceptance is decided wholly by TextUtils2; the message states the rule as letters and
        // digits only.
        if (!TextUtils2.isAlphanumeric(secretKey)) {
            throw new IllegalArgumentException("secretKey can contain only digits and letters");
        }
        if (supportedTransactionActions == null) {
            throw new IllegalArgumentException("supportedActions must not be null");
        }

        // providerMode goes through without any check here.
        return new DefaultProviderOptions(providerMode, merchantIdentifier, secretKey, supportedTransactionActions);
    }
}
