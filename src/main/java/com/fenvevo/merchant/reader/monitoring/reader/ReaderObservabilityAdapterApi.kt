package com.fenvevo.merchant.reader.monitoring.reader

/**
 * Reports the card reader's events, metrics and errors to observability.
 */
interface ReaderObservabilityAdapterApi {
    fun logEvent(name: String, tags: Map<String, String?>)
    fun logMetric(name: String, tags: Map<String, String?>)
    fun logException(message: String)
    fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?)
}
