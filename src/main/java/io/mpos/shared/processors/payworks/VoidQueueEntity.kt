/*
 * Records one queued void with its transaction and merchant ids, reason, start time and provider
 * mode.
 */
package io.mpos.shared.processors.payworks

import io.mpos.provider.ProviderMode

data class VoidQueueEntity(
        val transactionId: String,
        val merchantId: String,
        val reason: VoidQueue.VoidReason,
        val startTimestamp: Long,
        val providerMode: ProviderMode
)
