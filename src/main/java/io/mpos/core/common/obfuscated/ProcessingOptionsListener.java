/*
 * Callback for loading processing options: failure gives an MposError, and success gives the
 * whitelisted accessories together with the processing options container.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

public interface ProcessingOptionsListener {
    void onFailure(MposError mposError);

    void onSuccess(Set<WhitelistAccessory> set, ProcessingOptionsContainer processingOptionsContainer);
}
