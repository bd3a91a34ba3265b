package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logWarn
import io.mpos.provider.ProviderMode

/***
 *  This Feature Toggle is handled as follow:
 *
 *  Development Features:
 *      - implicit set to "false"
 *      - can be enabled deliberately by putting certain features into runtime cache manually.
 *
 *  Production Features:
 *      - implicit set to the Productions Value
 *      - can be overridden via runtime cache
 */
class DebugFeatureToggleManager(
        private val featureToggleManagerRelease: FeatureToggleManager,
        private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>
) : FeatureToggleManager {

    init {
        logWarn("FeatureToggle", "FEATURE TOGGLE IN DEBUG MODE!")
    }

    /**
     * Returns the feature name only for a production-scoped entry whose value matches predicate.
     * Otherwise it returns null, so mapNotNull drops the entry.
     */
    private fun applyTo(predicate: Boolean): (Map.Entry<FeatureToggle, Boolean>) -> String? {
        return {
            if (it.key.scope() == FeatureScope.PRODUCTION && it.value == predicate) {
                it.key.featureName()
            } else {
                null
            }
        }
    }

    /**
     * Production overrides set to true are added to the release list, and production overrides set
     * to false are removed from it. For example, cache {A:true, B:false} and release [B, C] give
     * [A, C]. Development entries never appear here.
     */
    override fun features(): List<String> = (overrideMemCache.toMap().mapNotNull(applyTo(true)) + featureToggleManagerRelease.features() - overrideMemCache.toMap().mapNotNull(applyTo(false))).distinct()

    override fun sync(merchantId: String, providerMode: ProviderMode) = featureToggleManagerRelease.sync(merchantId, providerMode)

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        val cached = overrideMemCache.get(featureToggle)

        // A cached override always wins. Development features without one are false, and the
        // release manager is never asked about them.
        return when {
            cached != null -> cached
            featureToggle.scope() == FeatureScope.DEVELOPMENT -> false
            else -> featureToggleManagerRelease.isFeatureEnabled(featureToggle)
        }
    }
}
