/*
 * Fulfils ReaderObservabilityAdapterApi with empty bodies, so every call, firmware download events
 * included, returns Unit without reading its arguments or reaching any provider.
 */
package com.fenvevo.merchant.reader.monitoring.reader.stub

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.monitoring.reader.Step
import javax.inject.Inject

internal class ReaderObservabilityAdapterStub @Inject constructor() : ReaderObservabilityAdapterApi {
    override fun logEvent(name: String, tags: Map<String, String?>) = Unit
    override fun logMetric(name: String, tags: Map<String, String?>) = Unit
    override fun logException(message: String) = Unit
    override fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?) = Unit
}
