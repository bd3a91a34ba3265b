/*
 * Same shape as WhitelistRequirementsCallback: an MposError on failure, or the list of accessory
 * requirements on success.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface WhitelistRequirementsListener {
    void onFailure(MposError mposError);

    void onSuccess(List<WhitelistAccessoryRequirement> list);
}
