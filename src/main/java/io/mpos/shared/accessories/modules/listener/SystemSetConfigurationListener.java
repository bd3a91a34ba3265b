/*
 * Reports applying configuration to an accessory: success lists the WhitelistAccessoryRequirement
 * entries and whether the accessory will reconnect, while failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Callbacks for: system set configuration listener.
 */
public interface SystemSetConfigurationListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, List<WhitelistAccessoryRequirement> requirements, boolean willReconnect);
}
