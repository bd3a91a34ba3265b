/*
 * Reports how registering a transaction ended: an error, or the transaction together with the
 * accessory's additional capabilities.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;

/**
 * Callbacks for: registration callback.
 */
public interface RegistrationCallback {

    void failure(MposError error);

    void success(Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities);
}
