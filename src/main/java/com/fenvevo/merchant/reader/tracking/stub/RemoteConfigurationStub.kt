package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.analyticskit.RemoteFeatureConfiguration
import javax.inject.Inject

/**
 * The SDK build has no remote configuration service: nothing is configured, so every flag reads
 * off.
 */
class RemoteConfigurationStub @Inject constructor() : RemoteConfig {
    override fun boolForIdentifier(identifier: String): Boolean = false
    override fun remoteFeatureConfigurationForIdentifier(identifier: String): RemoteFeatureConfiguration? = null
}
