/*
 * Forwards reader exceptions, events and metrics to the injected observability provider. Nullable
 * tag values become strings through observabilityStringValueOrEmpty before a LogEvent or LogMetric
 * is built. An exception message is first written locally with logError and then sent wrapped in
 * an IllegalStateException. A firmware download event collects the saved reader type, an optional
 * elapsed time in seconds capped at sixty, and the step name, then goes through logEvent under one
 * event name.
 */
package com.fenvevo.merchant.reader.monitoring.reader

import logging.logError
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import javax.inject.Inject

internal class ReaderObservabilityAdapter @Inject constructor(
    @ReaderObservability private val observabilityProvider: ObservabilityProvider,
    private val readerPreferencesManager: ReaderPreferencesManager,
) : ReaderObservabilityAdapterApi {

    override fun logException(message: String) {
        logError(message)
        observabilityProvider.exceptionLogger.logExceptionSupport(
            LogException(
                exception = IllegalStateException(message),
            ),
        )
    }

    override fun logEvent(name: String, tags: Map<String, String?>) {
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = name,
                tags = tags.mapValues { (_, value) ->
                    value.observabilityStringValueOrEmpty()
                },
            ),
        )
    }

    override fun logMetric(name: String, tags: Map<String, String?>) {
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                name = name,
                tags = tags.mapValues { (_, value) ->
                    value.observabilityStringValueOrEmpty()
                },
            ),
        )
    }

    override fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?) {
        val tags = mutableMapOf<String, String?>()
        // A saved reader type must exist; if it is null the !! throws and no event is logged.
        tags[READER_TYPE] = readerPreferencesManager.savedReaderType!!.name

        // Adding 500 before integer division rounds half up, so 1,499 ms gives 1 and 1,500 ms
        // gives 2. An elapsed 75 seconds is capped to 60 by sanitizeDownloadTime. Without a start
        // time the tag is left out.
        startDownloadTime?.let {
            // Elapsed time rounded to whole seconds
            tags[DOWNLOAD_TIME] = sanitizeDownloadTime(
                (System.currentTimeMillis() - it + 500).toInt() / 1000,
            ).toString()
        }
        // The step is set after the time, but map order does not change the tags sent.
        tags[STEP] = step.name

        logEvent(
            name = EVENT_DOWNLOAD_FIRMWARE,
            tags = tags,
        )
    }

    private fun sanitizeDownloadTime(downloadTime: Int) =
        downloadTime.coerceAtMost(MAX_DOWNLOAD_TIME_IN_SECOND)

    companion object {
        private const val EVENT_DOWNLOAD_FIRMWARE = "download_firmware"
        const val READER_TYPE = "reader_type"
        private const val DOWNLOAD_TIME = "download_time"
        private const val STEP = "step"
        private const val MAX_DOWNLOAD_TIME_IN_SECOND = 60
    }
}
