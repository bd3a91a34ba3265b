/*
 * Callback for a whitelist lookup on a payment accessory, returning that accessory with either an
 * MposError or the set of whitelisted accessories.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

public interface WhitelistAccessoryListener {
    void failure(PaymentAccessory paymentAccessory, MposError mposError);

    void success(PaymentAccessory paymentAccessory, Set<WhitelistAccessory> set);
}
