/*
 * Builds a printing metrics event for one transaction id from three caches and records its
 * description with the profiler under PRINTING_EVENT. The receipt is optional, while the accessory
 * and layout are required.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.cache.MemoryCache
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt

class StatisticsGatewayImpl(
    private val profiler: Profiler,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
    private val accessoryMemCache: MemoryCache<String, Accessory>,
) : ProcessStateUpdater {

    override suspend fun reportPrintEvent(transactionId: String, successful: Boolean) {
        val receipt = receiptMemCache.getSafe(transactionId)
        // requireNotNull throws IllegalArgumentException when no accessory is cached under
        // transactionId, and no event is recorded.
        val accessory = requireNotNull(accessoryMemCache.getSafe(transactionId))
        val accessoryType = accessory.type
        val layout = requireNotNull(receiptLayoutMemCache.getSafe(transactionId))
        // Without a cached receipt, the event reports receipt type "CUSTOM" and transaction id
        // "NO_TRANSACTION".
        val event = PrintingMetricsEvent(
            receiptType = receipt?.receiptType?.value ?: "CUSTOM",
            transactionId = receipt?.identifier?.value ?: "NO_TRANSACTION",
            printLayoutDescription = layout.description,
            accessoryType = accessoryType,
            successful = successful
        )
        profiler.event(
            Profiler.Category.PRINTING_EVENT,
            event.describe()
        )
    }

}
