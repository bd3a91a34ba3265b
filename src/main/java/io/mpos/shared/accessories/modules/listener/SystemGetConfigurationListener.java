/*
 * Returns an accessory's configuration as a Set of ConfigurationItem on success, or an MposError
 * on failure, each naming the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import java.util.Set;

/**
 * Callbacks for: system get configuration listener.
 */
public interface SystemGetConfigurationListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, Set<ConfigurationItem> set);
}
