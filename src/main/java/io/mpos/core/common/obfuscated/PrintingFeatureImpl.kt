/*
 * Builds one printing feature and hands it to every boundary it creates. Four in-memory caches
 * keyed by string are shared between the receipt gateway, the accessory manager, the metrics
 * gateway and each created PrintingBoundary. A single PrintingFeature processor, starting from a
 * default PrintingProcessState, is built once when the object is constructed. Every boundary from
 * this factory therefore shares one processor and one set of caches.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.memoryCache
import io.mpos.feature.FeatureTask
import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.AbstractProvider
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

class PrintingFeatureImpl(
    private val provider: AbstractProvider,
    private val processTracker: ProcessTracker,
    private val profiler: Profiler,
    private val mainScope: CoroutineScope,
) : PrintingBoundaryFactory {
    // Caches
    private val accessoryParamsCache = memoryCache<String, AccessoryParameters>(
        "AccessoryParams-MemCache",
        io.mpos.featureScope
    )
    /**
     * The fully qualified io.mpos.featureScope names the package-level scope, not the private
     * featureScope property of the same name declared below.
     */
    private val receiptLayoutCache = memoryCache<String, PrintLayout>("ReceiptLayout-MemCache", io.mpos.featureScope)
    private val receiptCache = memoryCache<String, Receipt>("Receipt-MemCache", io.mpos.featureScope)
    private val accessoryCache = memoryCache<String, Accessory>("Accessory-MemCache", io.mpos.featureScope)

    // Scopes
    private val featureScope = io.mpos.featureScope + CoroutineName("PrintingFeature")
    private val gatewayScope = io.mpos.gatewayScope + CoroutineName("PrintingGateways")

    // Processing
    private val receiptLoader = TransactionReceiptGateway(provider, receiptLayoutCache, receiptCache)
    private val accessoryLoader = PrinterAccessoryManager(
        provider,
        accessoryParamsCache,
        receiptLayoutCache,
        accessoryCache
    )
    private val printingMetrics = StatisticsGatewayImpl(profiler, receiptLayoutCache, receiptCache, accessoryCache)

    private val featureTask = FeatureTask(featureScope, gatewayScope, "PrintingFeature")
    /**
     * Property initializers run in declaration order, so the loaders, metrics gateway and feature
     * task already exist when the processor is built.
     */
    private val processor = PrintingFeature(
        PrintingProcessState(),
        receiptLoader,
        accessoryLoader,
        printingMetrics,
        featureScope,
        featureTask,
        profiler
    )

    /**
     * Each call returns a new boundary with its own listener, bound to the shared processor,
     * caches and main scope.
     */
    override fun create(listener: PrintingProcessListener): PrintingBoundary {
        return PrintingBoundary(
            processTracker,
            processor,
            accessoryParamsCache,
            receiptLayoutCache,
            accessoryCache,
            receiptCache,
            listener,
            mainScope
        )
    }
}
