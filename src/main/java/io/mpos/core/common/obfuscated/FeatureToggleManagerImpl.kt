package io.mpos.core.common.obfuscated

import io.mpos.feature.Feature
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.provider.ProviderMode

class FeatureToggleManagerImpl(
        private val feature: Feature<FeatureToggleState, FeatureToggleAction>
): FeatureToggleManager {
    /**
     * Reads the current state snapshot; a sync sent earlier shows here only once the feature has
     * updated its state.
     */
    override fun features() = feature.states.value.featureToggles

    override fun isFeatureEnabled(featureToggle: FeatureToggle) =
            feature.states.value.featureToggles.contains(featureToggle.featureName())

    override fun sync(merchantId: String, providerMode: ProviderMode) {
        // Only sends the start action; this call returns no result.
        feature.send(FeatureToggleAction.ServerSyncStartAction(merchantId, providerMode))
    }
}
