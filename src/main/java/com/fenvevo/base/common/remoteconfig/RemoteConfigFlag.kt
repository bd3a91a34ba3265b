/*
 * Answers feature-flag questions from RemoteConfig: isEnabled checks a feature configuration
 * against the user's business country and merchant code, while boolForIdentifier reads a plain
 * boolean.
 */
package com.fenvevo.base.common.remoteconfig

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.common.config.UserDetailsProvider
import javax.inject.Inject

class RemoteConfigFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val userDetailsProvider: UserDetailsProvider
) {
    fun isEnabled(key: String): Boolean {
        // A key with no configuration counts as disabled.
        return remoteConfig.remoteFeatureConfigurationForIdentifier(key)?.isFeatureEnabled(
            userDetailsProvider.businessCountryCode,
            userDetailsProvider.merchantCode
        ) ?: false
    }

    fun boolForIdentifier(key: String): Boolean {
        return remoteConfig.boolForIdentifier(key)
    }
}
