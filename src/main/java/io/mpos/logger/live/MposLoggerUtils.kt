/*
 * Holds the process-wide live-logging pipeline, the metadata collector fed from it, and the
 * optional remote live logger. On first use, init attaches the collector's consumer to the
 * pipeline and adds the SDK version as global metadata. setupLiveLogger later adds the merchant
 * id, builds the logger from lazily evaluated configuration and attaches it to the pipeline, gated
 * by a feature toggle. Loggers from MposLoggerUtilsKt publish into the same pipeline.
 */
package io.mpos.logger.live

import io.mpos.BuildInformation
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.network.jwt.JwtTokenRepository
import kotlinx.coroutines.runBlocking
import livelogging.HttpClient
import livelogging.LiveLogger
import livelogging.LiveLoggerBuilder
import livelogging.LiveLoggerConfig
import livelogging.LiveLoggerFactory
import app.logging.EventBus2
import app.logging.EventConsumer
import app.logging.butBeforeThat
import app.logging.filter
import app.logging.tee
import metadata.MetadataCollector

object MposLoggerUtils {

    internal val liveLoggingPipeline = EventBus2()

    /**
     * Stays null until setupLiveLogger succeeds, so flushing before setup does nothing.
     */
    private var liveLogging: LiveLogger? = null

    /**
     * Starts with no metadata; global entries are added in init and in setupLiveLogger.
     */
    val metadataCollector = MetadataCollector(emptyMap())

    init {
        // runBlocking blocks init until attach completes, so the metadata consumer is in place
        // before the object is first used.
        runBlocking {
            liveLoggingPipeline.attach {
                MposLoggerUtils.metadataCollector.createConsumer(it)
            }
        }

        metadataCollector.addGlobalMetadata {
            it.put(
                SDKMetadataKeys.SDK_VERSION,
                BuildInformation.VERSION_NUMBER,
            )
        }
    }

    private fun addLoggerExtension(
        extension: EventConsumer,
        isEnabled: () -> Boolean = { true },
    ) {
        runBlocking {
            // Events are also passed to the extension, gated by isEnabled
            liveLoggingPipeline.attach { buffer ->
                buffer
                    .butBeforeThat { tee(extension) }
                    .butBeforeThat { filter { isEnabled() } }
            }
        }
    }

    fun flushLogsToServer() {
        // Blocks the calling thread until the flush finishes.
        runBlocking {
            liveLogging?.flush()
        }
    }

    @Volatile
    private var isLiveLoggerSetUp = false

    fun setupLiveLogger(
        featureToggleManager: FeatureToggleManager,
        thresholdCheckIntervalMs: () -> Long,
        threshold: () -> Int,
        batchSize: () -> Int,
        tokenRepository: () -> JwtTokenRepository,
        merchantId: () -> String,
        baseUrl: () -> String?,
        httpClient: () -> HttpClient?,
    ) {
        // The volatile flag gives a lock-free fast path; the second check under the lock stops two
        // concurrent callers from both building a logger.
        if (isLiveLoggerSetUp) {
            return
        }

        synchronized(this) {
            if (isLiveLoggerSetUp) {
                return
            }

            metadataCollector.addGlobalMetadata {
                it.put(
                    SDKMetadataKeys.MERCHANT_ID,
                    merchantId.invoke(),
                )
            }
            // Called lazily; with no token for the merchant it yields null and no header,
            // otherwise a token "abc" gives "Bearer abc".
            val authorizationHeader = {
                tokenRepository
                    .invoke()
                    .getToken(merchantId.invoke())
                    ?.let { authToken ->
                        LiveLoggerBuilder.Header("Authorization", "Bearer ${authToken.token}")
                    }
            }
            val liveLogger =
                LiveLoggerFactory.builder().build(
                    LiveLoggerConfig(
                        thresholdCheckIntervalMs = thresholdCheckIntervalMs,
                        threshold = threshold,
                        batchSize = batchSize,
                        additionalHeaders = authorizationHeader,
                        apiBaseUrl = baseUrl,
                        httpClient = httpClient,
                    ),
                )
            liveLogging = liveLogger
            addLoggerExtension(liveLogger) {
                featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_LIVE_LOGGER)
            }

            // Set only after the logger is stored and attached, so callers that skip the fast path
            // see a complete setup.
            isLiveLoggerSetUp = true
        }
    }
}
