/*
 * Declares a suspending factory that builds a FeatureToggleManager for a merchant id and a
 * ProviderMode.
 */
package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

interface FeatureToggleManagerProvider {
    suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager
}
