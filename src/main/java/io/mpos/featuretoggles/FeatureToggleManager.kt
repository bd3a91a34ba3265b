package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

/**
 * Knows which feature toggles are on for a merchant.
 */
interface FeatureToggleManager {

    /**
     * @return the names of the features that are on
     */
    fun features(): List<String>

    fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean

    /**
     * Fetches the merchant's toggles from the backend.
     */
    fun sync(merchantId: String, providerMode: ProviderMode)
}
