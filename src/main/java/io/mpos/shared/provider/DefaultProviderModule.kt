/*
 * Declares the dependency wiring for the payment provider. The abstract functions offer an
 * implementation type as an interface, or under an @Online or @Offline qualifier. The companion
 * functions build or derive concrete objects. provideProvider builds the DefaultProvider from its
 * seventeen dependencies. Most other companion functions then hand out processors, configurations,
 * storage and caches held as fields of that DefaultProvider, so they can be supplied only once it
 * exists. Device information and the image helper come from the PlatformToolkit instead, and the
 * locale from AbstractProvider.
 */
package io.mpos.shared.provider

import okhttp3.OkHttpClient

import io.mpos.core.common.obfuscated.AbstractWhitelistProvider
import io.mpos.core.common.obfuscated.FlowFactoryRegistry
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.core.common.obfuscated.PaymentTextDisplayerCommon
import io.mpos.core.common.obfuscated.PaymentTextDisplayer
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelper
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.ReceiptFactory2
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.live.gatherLiveLoggingMetadata
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.network.jwt.JwtTokenRepository
import io.mpos.platform.AbstractImageHelper
import io.mpos.platform.DeviceInformation
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.Provider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.cache.WhitelistCache
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.Profiler
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.processors.OfflineTransactionProcessor
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.provider.di.AccessoryProcessor
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.Offline
import io.mpos.shared.provider.di.OfflineAccessoryProcessor
import io.mpos.shared.provider.di.Online
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.provider.di.component.TransactionComponent
import io.mpos.shared.storage.LegacyOfflineStorageManager

import java.util.Locale
import java.util.concurrent.Executor

interface DefaultProviderModule {

    /**
     * Offers the DefaultProvider as Provider; provideProviderOptions relies on this when it casts
     * the Provider back to DefaultProvider.
     */
    @ProviderScope
    fun bindProvider(provider: DefaultProvider): Provider

    @ProviderScope
    fun providePaymentTextDisplayerHelper(helper: PaymentTextDisplayerHelperCommon): PaymentTextDisplayerHelper

    @Online
    fun bindOnlineConfiguration(configuration: OnlineConfiguration): Configuration

    @Offline
    fun bindOfflineConfiguration(configuration: OfflineConfiguration): Configuration

    /**
     * Any request for a PaymentTextDisplayer receives the PaymentTextDisplayerCommon given here.
     */
    @ProviderScope
    fun providePaymentTextDisplayer(helper: PaymentTextDisplayerCommon): PaymentTextDisplayer

    companion object {
        /**
         * Like this one, each provider below that takes a DefaultProvider reads one of its fields,
         * so it returns whatever object that instance holds when the call is made.
         */
        fun provideReceiptFactory(defaultProvider: DefaultProvider): ReceiptFactory2 = defaultProvider.`mReceiptFactory`

        fun provideTransactionProcessor(defaultProvider: DefaultProvider): OnlineTransactionProcessor =
            defaultProvider.`mTransactionProcessor`

        @AccessoryProcessor
        fun provideAccessoryProcessor(defaultProvider: DefaultProvider): AbstractWhitelistProvider =
            defaultProvider.`mAccessoryProcessor`

        fun provideOfflineTransactionProcessor(defaultProvider: DefaultProvider): OfflineTransactionProcessor =
            defaultProvider.`mOfflineTransactionProcessor`

        @OfflineAccessoryProcessor
        fun provideOfflineAccessoryProcessor(defaultProvider: DefaultProvider): AbstractWhitelistProvider =
            defaultProvider.`mOfflineAccessoryProcessor`

        fun provideOnlineConfiguration(defaultProvider: DefaultProvider): OnlineConfiguration =
            defaultProvider.`mOnlineConfiguration`

        fun provideOfflineConfiguration(defaultProvider: DefaultProvider): OfflineConfiguration =
            defaultProvider.`mOfflineConfiguration`

        @ProviderScope
        fun provideDeviceInformation(platformKit: PlatformToolkit): DeviceInformation =
            platformKit.deviceInformation

        fun provideStorageManager(defaultProvider: DefaultProvider): LegacyOfflineStorageManager =
            defaultProvider.`mStorageManager`

        fun provideWhitelistCache(defaultProvider: DefaultProvider): WhitelistCache =
            defaultProvider.`whitelistCache`

        /**
         * Returns whatever AbstractProvider.sLocale holds at the moment of the call.
         */
        fun provideLocale(): Locale = AbstractProvider.`sLocale`

        fun provideProviderOptions(provider: Provider): ProviderOptions = (provider as DefaultProvider).providerOptions

        /**
         * Arguments are passed by position in the order of the DefaultProvider constructor, so
         * adding or reordering a dependency means changing both lists together.
         * gatherLiveLoggingMetadata runs on the new instance before it is returned.
         */
        @ProviderScope
        fun provideProvider(
            mockConfiguration: MockConfiguration,
            mockDelay: MockDelay,
            mockState: MockState,
            delayConfig: DelayConfig,
            platformToolkit: PlatformToolkit,
            @Initial providerOptions: ProviderOptions,
            profiler: Profiler,
            backgroundWorkExecutor: Executor,
            httpServiceWrapper: HttpServiceWrapper,
            featureToggleManager: FeatureToggleManager,
            transactionComponentBuilder: TransactionComponent.Builder,
            workflowFactory: FlowFactoryRegistry,
            metricsSenderBoundary: MetricsSenderBoundary,
            voidQueue: VoidQueue,
            databaseManager: MposDatabaseProvider,
            tokenRepository: JwtTokenRepository,
            httpClient: OkHttpClient,
        ): DefaultProvider = DefaultProvider(
            mockConfiguration,
            mockDelay,
            mockState,
            delayConfig,
            platformToolkit,
            providerOptions,
            profiler,
            backgroundWorkExecutor,
            httpServiceWrapper,
            featureToggleManager,
            transactionComponentBuilder,
            workflowFactory,
            metricsSenderBoundary,
            voidQueue,
            databaseManager,
            tokenRepository,
            httpClient,
        ).also { it.gatherLiveLoggingMetadata() }

        fun provideImageHelper(platformKit: PlatformToolkit): AbstractImageHelper =
            platformKit.getImageHelper()
    }
}
