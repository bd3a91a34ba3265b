package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

/**
 * Returns only the toggle names stored for this merchant and provider mode.
 */
fun FeatureToggleStorage.loadFeatureToggles(merchantId: String, providerMode: ProviderMode): List<String> {
    return loadRecords(merchantId, providerMode)
        .featureToggles
}
