package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

interface FeatureToggleManagerProvider {
    /**
     * The result may be null, so callers must handle having no manager.
     */
    suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager
}
