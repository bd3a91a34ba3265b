/*
 * Wraps the provider's callback-based accessory calls in suspend functions that implement
 * ReceiptStore. findReceipt connects with parameters from accessoryParamsMemCache and keeps the
 * printer component. deleteReceipt prints a layout from receiptLayoutMemCache on that component.
 * saveReceipt disconnects and clears that state, and awaitReady cancels a pending connect. The
 * accessory and printerAccessoryComponent fields and accessoryMemCache carry state between these
 * calls, so findReceipt must succeed before deleteReceipt can print. Each connection call
 * registers a one-shot listener that removes itself before resuming its coroutine.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.components.printer.ReceiptPrintingListener
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.provider.Provider
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.receipts.PrintLayout
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PrinterAccessoryManager(
    private val provider: Provider,
    private val accessoryParamsMemCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val accessoryMemCache: MemoryCache<String, Accessory>,
) : ReceiptStore {

    /**
     * Assigned from connectToAccessory's return value as soon as the connect is started, before
     * any callback arrives. It is passed to the cancel and disconnect calls, and is null before
     * the first connect and after a successful disconnect.
     */
    private var accessory: Accessory? = null
    /**
     * Non-null only after a connect whose accessory exposes a PrinterAccessoryComponent;
     * deleteReceipt checks it before printing.
     */
    private var printerAccessoryComponent: PrinterAccessoryComponent? = null

    // Cancels a pending connection to the current accessory.
    override suspend fun awaitReady() {
        // The listener is registered before cancelConnectToAccessory is called. While it is
        // registered, a connect or disconnect event would reach one of the adapter's throwing
        // callbacks.
        suspendCoroutine<Unit> { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {

                // On failure the fields keep their values.
                override fun onAccessoryCancelConnectFailure(accessory: Accessory?, error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintingFeature.PrintingException(error))
                }

                override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resume(Unit)
                }
            })
            provider.cancelConnectToAccessory(accessory)
        }
    }

    // Connects to the accessory configured under the given id and requires it to have a printer.
    override suspend fun findReceipt(accessoryId: String) {
        suspendCoroutine<Unit> { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {

                override fun onAccessoryConnectFailure(error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintingFeature.PrintingException(error))
                }

                override fun onAccessoryConnectSuccess(accessory: Accessory) {
                    // as? turns a missing component, or one of another type, into null instead of
                    // a ClassCastException.
                    printerAccessoryComponent = accessory.getAccessoryComponent(
                        AccessoryComponentType.PRINTER
                    ) as? PrinterAccessoryComponent
                    // Both branches remove the listener before resuming. When no printer is found,
                    // the field is still left null, so a later print fails.
                    if (printerAccessoryComponent != null) {
                        provider.removeAccessoryConnectionStateListener(this)
                        // Stored under accessoryId only when a printer was found.
                        accessoryMemCache.put(accessoryId, accessory)
                        continuation.resume(Unit)
                    } else {
                        provider.removeAccessoryConnectionStateListener(this)
                        continuation.resumeWithException(
                            PrintingFeature.PrintingException(DefaultMposError(
                                    ErrorType.ACCESSORY_COMPONENT_NOT_FOUND
                            ))
                        )
                    }
                }
            })
            // Storing the returned accessory at once lets awaitReady cancel this connect while it
            // is still pending.
            this.accessory = provider.connectToAccessory(
                accessoryParamsMemCache.get(accessoryId)
            )
        }
    }

    // Disconnects from the current accessory and forgets it.
    override suspend fun saveReceipt(accessoryId: String) {
        suspendCoroutine<Unit> { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {

                // Clears the cache entry and both fields before resuming. A later deleteReceipt
                // then fails with ACCESSORY_COMPONENT_NOT_FOUND until findReceipt connects again.
                override fun onAccessoryDisconnectSuccess(disconnectedAccessory: Accessory?) {
                    accessoryMemCache.remove(accessoryId)
                    this@PrinterAccessoryManager.accessory = null
                    printerAccessoryComponent = null
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resume(Unit)
                }

                // On failure the cache entry and both fields stay as they were.
                override fun onAccessoryDisconnectFailure(accessory: Accessory?, error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintingFeature.PrintingException(error))
                }
            })
            provider.disconnectFromAccessory(accessory)
        }
    }

    // Prints the cached layout for the given id on the connected printer.
    override suspend fun deleteReceipt(receiptId: String) {
        suspendCoroutine<Unit> { continuation ->
            val printLayout = receiptLayoutMemCache.get(receiptId)
            val component = printerAccessoryComponent
            // With no connected printer, the call fails at once without reaching the provider.
            if (component == null) {
                continuation.resumeWithException(
                    PrintingFeature.PrintingException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND))
                )
            } else {
                // The coroutine stays suspended until the component reports success or failure
                // through the adapter.
                component.printReceipt(printLayout, ReceiptPrintingContinuation(continuation))
            }
        }
    }

    /**
     * Bridges ReceiptPrintingListener to a continuation. Failure is wrapped in
     * PrintingFeature.PrintingException, and the layout argument is ignored. No registration is
     * involved, so there is nothing to remove.
     */
    class ReceiptPrintingContinuation(private val continuation: Continuation<Unit>) : ReceiptPrintingListener {

        override fun failure(layout: PrintLayout, error: MposError) {
            continuation.resumeWithException(PrintingFeature.PrintingException(error))
        }

        override fun success(layout: PrintLayout) {
            continuation.resume(Unit)
        }

    }
}
