/*
 * Callback delivering either an MposError or the list of whitelist accessory requirements.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface WhitelistRequirementsCallback {
    void onFailure(MposError mposError);

    void onSuccess(List<WhitelistAccessoryRequirement> list);
}
