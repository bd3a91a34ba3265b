/*
 * Receives the outcome of a merchant details request: the details on success or an MposError on
 * failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.configuration.MerchantDetails;

/**
 * Callbacks for: merchant details request.
 */
public interface MerchantDetailsCallback {
    void onFailure(MposError mposError);

    void onSuccess(MerchantDetails merchantDetails);
}
