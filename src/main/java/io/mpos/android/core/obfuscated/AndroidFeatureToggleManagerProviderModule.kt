package io.mpos.android.core.obfuscated

import io.mpos.android.shared.featuretoggles.gateway.storage.StorageAndroid
import io.mpos.featuretoggles.Storage
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule

/**
 * Keeps the feature toggles in the app's files directory.
 */
class AndroidFeatureToggleManagerProviderModule : FeatureToggleManagerProviderModule() {

    override fun storage(): Storage = StorageAndroid()
}
