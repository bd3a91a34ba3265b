package com.fenvevo.analyticskit

/**
 * Flags and feature configurations delivered by the remote configuration service.
 */
interface RemoteConfig {

    fun boolForIdentifier(identifier: String): Boolean

    /**
     * Null when the service holds no configuration for the identifier.
     */
    fun remoteFeatureConfigurationForIdentifier(identifier: String): RemoteFeatureConfiguration?
}

/**
 * A feature switched on per business country and merchant.
 */
interface RemoteFeatureConfiguration {
    fun isFeatureEnabled(countryCode: String?, merchantCode: String?): Boolean
}
