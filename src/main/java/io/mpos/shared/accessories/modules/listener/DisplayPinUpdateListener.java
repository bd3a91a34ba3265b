package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.PinInformation;

/**
 * Result of showing the progress of PIN entry on an accessory.
 */
public interface DisplayPinUpdateListener extends GenericOperationSuccessFailureListener<Accessory, PinInformation> {
}
