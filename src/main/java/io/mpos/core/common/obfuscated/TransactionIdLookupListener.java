/*
 * Declares a failure method that gets an identifier and an MposError. It also declares a success
 * method that gets the identifier, a Transaction and the accessory's additional capabilities.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;

/**
 * Callbacks for: transaction id lookup listener.
 */
public interface TransactionIdLookupListener {

    void failure(String identifier, MposError error);

    void success(String identifier, Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities);
}
