/*
 * Callback that delivers the set of configuration items a handler read, or an error raised by that
 * handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Set;

public interface ConfigurationChainListener {

    void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> configurationItems);

    void onError(MiuraResponseHandler handler, MposError error);
}
