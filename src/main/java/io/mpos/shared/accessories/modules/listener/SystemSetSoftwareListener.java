/*
 * Reports setting software on a payment accessory. Both outcomes carry the list of
 * WhitelistAccessoryRequirement entries; success adds whether the accessory will reconnect, and
 * failure the MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Callbacks for: system set software listener.
 */
public interface SystemSetSoftwareListener {

    void failure(PaymentAccessory paymentAccessory, List<WhitelistAccessoryRequirement> requirements, MposError error);

    void success(PaymentAccessory paymentAccessory, List<WhitelistAccessoryRequirement> requirements, boolean willReconnect);
}
