/*
 * Root Dagger component for the SDK that holds the process-wide Singleton graph built from eight
 * modules. It is also the point from which the provider and payment-feature subcomponents are
 * opened. Its accessor methods hand out shared services such as the HTTP client, the void queue,
 * the metrics sender and the merchant secret cache. The extension functions in SdkComponentKt
 * write into that merchant cache. Subcomponents built from the returned builders can use these
 * singletons along with their own bindings.
 */
package io.mpos.shared.provider.di.component

import okhttp3.OkHttpClient
import dagger.BindsInstance
import dagger.Component
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.mock.MockConfiguration
import io.mpos.platform.AssetsLoader
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.AccountProcessorFactory
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.provider.MposDatabaseProvider
import io.mpos.shared.provider.di.module.AssetsHandlerModule
import io.mpos.shared.provider.di.module.DeviceInformationModule
import io.mpos.shared.provider.di.module.EventDispatcherModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule
import io.mpos.shared.provider.di.module.MetricsModule
import io.mpos.shared.provider.di.module.MockConfigurationModule
import io.mpos.shared.provider.di.module.PlatformToolkitModule
import io.mpos.shared.provider.di.module.ProfilerModule

import javax.inject.Singleton

/**
 * A Singleton binding lives as long as this component instance; the listed modules supply the
 * bindings Dagger cannot construct itself.
 */
@Singleton
@Component(
    modules = [
        PlatformToolkitModule::class,
        MockConfigurationModule::class,
        AssetsHandlerModule::class,
        MetricsModule::class,
        EventDispatcherModule::class,
        FeatureToggleManagerProviderModule::class,
        DeviceInformationModule::class,
        ProfilerModule::class
    ]
)
interface SdkComponent {

    /**
     * Dagger's build() needs the sdkBuildType instance; a module setter may be skipped only when
     * Dagger can construct that module on its own.
     */
    @Component.Builder
    interface Builder {

        @BindsInstance
        fun sdkBuildType(sdkBuildType: SdkBuildType): Builder

        fun platformToolkitModule(module: PlatformToolkitModule): Builder

        fun mockConfigurationModule(mockConfigurationModule: MockConfigurationModule): Builder

        fun assetsHandlerModule(module: AssetsHandlerModule): Builder

        fun metricsModule(module: MetricsModule): Builder

        fun eventDispatcherModule(module: EventDispatcherModule): Builder

        fun featureToggleManagerProviderModule(module: FeatureToggleManagerProviderModule): Builder

        fun deviceInformationModule(module: DeviceInformationModule): Builder

        fun profilerModule(module: ProfilerModule): Builder

        fun build(): SdkComponent

    }

    fun accountProcessor(): AccountProcessorFactory

    fun externalLogsUploader(): ExternalLogsUploader

    fun metricsSender(): MetricsSenderBoundary

    fun voidQueue(): VoidQueue

    fun forceVoidTransactionService(): ForceVoidTransactionServiceFactory

    fun profiler(): Profiler

    /**
     * Maps each FeatureToggle to a Boolean value; the same generic MemoryCache type is used for
     * merchants below.
     */
    fun featureToggleOverrideMemCache(): MemoryCache<FeatureToggle, Boolean>

    fun featureToggleManagerProvider(): FeatureToggleManagerProvider

    fun provideOkHttpClient(): OkHttpClient

    /**
     * Merchant id to secret cache that saveMerchant fills; TransactionProviderModule's server
     * gateway asks the graph for this same type.
     */
    fun merchantMemCache(): MemoryCache<String, CacheableMerchantSecret>

    /**
     * Each call gives a fresh builder, and the subcomponents it builds can use this component's
     * Singleton bindings.
     */
    fun defaultProviderComponentBuilder(): DefaultProviderComponent.Builder

    fun paymentFeatureComponentBuilder(): PaymentFeatureComponent.Builder

    fun assetsLoader(): AssetsLoader

    fun databaseProvider(): MposDatabaseProvider

    fun mockConfiguration(): MockConfiguration

    fun platformToolkit(): PlatformToolkit
}
