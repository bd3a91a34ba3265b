/*
 * Wires metrics sending. Callers use the MetricsSenderBoundary, a FeatureMetricsSender that
 * forwards to a MetricsSenderFeature running on featureScope. That feature works through a
 * SchedulerGateway and a MetricsBackendGateway, and the backend gateway calls the SDK backend API
 * with the shared merchant memory cache. Both gateways run on gatewayScope. Every binding here is
 * a singleton, so all senders share one feature instance and its state.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.FeatureMetricsSender
import io.mpos.core.common.obfuscated.MetricsBackendGateway
import io.mpos.core.common.obfuscated.MetricsCommand
import io.mpos.core.common.obfuscated.MetricsSenderFeature
import io.mpos.core.common.obfuscated.MetricsSendState
import io.mpos.core.common.obfuscated.SchedulerGateway
import io.mpos.feature.Feature
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.shared.metrics.MetricsSenderBoundary
import javax.inject.Singleton
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

@Module
open class MetricsModule {

    @Singleton
    @Provides
    internal open fun provideSchedulerGateway(): SchedulerGateway {
        return SchedulerGateway(
            coroutineScope = gatewayScope,
        )
    }

    @Singleton
    @Provides
    internal open fun provideMetricsBackendGateway(
        sdkBackendApi: SdkBackendApi,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
    ): MetricsBackendGateway {
        // Uses the same merchant secret cache singleton as the feature toggle provider.
        return MetricsBackendGateway(
            sdkBackendApi = sdkBackendApi,
            memoryCache = merchantMemCache,
            coroutineScope = gatewayScope,
        )
    }

    @Singleton
    @Provides
    internal open fun provideMetricsSender(
        feature: Feature<MetricsSendState, MetricsCommand>,
    ): MetricsSenderBoundary {
        return FeatureMetricsSender(
            feature = feature,
        )
    }

    /**
     * Runs on featureScope and starts in IdleState. A rejected send is retried at most 75 times.
     */
    @Singleton
    @Provides
    internal open fun provideMetricsSenderFeature(
        schedulerGateway: SchedulerGateway,
        backendGateway: MetricsBackendGateway,
    ): Feature<MetricsSendState, MetricsCommand> {
        // The scheduler and backend gateway passed in are the singletons above, so every send and
        // retry goes through the same two gateways.
        return MetricsSenderFeature(
            initialState = MetricsSendState.IdleState,
            scope = featureScope,
            schedulerGateway = schedulerGateway,
            metricsBackendGateway = backendGateway,
            retryLimit = 75,
            timeoutBetweenRetries = TIMEOUT_MS_BETWEEN_RETRIES,
        )
    }

    /**
     * Maps an attempt count to a delay in milliseconds. Attempt 0 waits 0, 1 waits 5000, 2 waits
     * 10000, 3 waits 60000 and 4 waits 120000. Any other value, including a negative count or
     * attempt 6, waits 600000.
     */
    companion object {
        // how long to wait between subsequent attempts to send metrics
        private val TIMEOUT_MS_BETWEEN_RETRIES = { attempts: Int ->
            when (attempts) {
                0 -> 0L
                1 -> 5.seconds.inWholeMilliseconds
                2 -> 10.seconds.inWholeMilliseconds
                3 -> 1.minutes.inWholeMilliseconds
                4 -> 2.minutes.inWholeMilliseconds
                else -> 10.minutes.inWholeMilliseconds
            }
        }
    }
}
