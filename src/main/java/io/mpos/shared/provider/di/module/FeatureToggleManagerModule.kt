/*
 * Creates one FeatureToggleManager per provider scope. It asks the singleton
 * FeatureToggleManagerProvider for the merchant identifier and provider mode taken from the
 * initial ProviderOptions.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.ProviderScope
import kotlinx.coroutines.runBlocking

@Module
open class FeatureToggleManagerModule {
    @ProviderScope
    @Provides
    open fun provideFeatureToggleManager(
        featureToggleManagerProvider: FeatureToggleManagerProvider,
        @Initial providerOptions: ProviderOptions,
    ): FeatureToggleManager =
        runBlocking {
            featureToggleManagerProvider
                .provide(
                    merchantId = providerOptions.merchantIdentifier,
                    providerMode = providerOptions.providerMode
                )
        }
}
