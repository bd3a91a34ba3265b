/*
 * Runs one printing process on behalf of a listener. On construction it registers a non-card
 * process, takes a random id and follows the shared printing feature's state flow for that id.
 * Each status is mapped to localized details and pushed to the listener until the done status ends
 * the flow, which triggers finish. The send methods store inputs in memory caches keyed by the id,
 * then post a command to the feature. Finish reports completion, releases the tracker count and
 * clears those caches.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.feature.currentState
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcess
import io.mpos.transactionprovider.PrintingProcessDetails
import io.mpos.transactionprovider.PrintingProcessDetailsState
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.runBlocking

class PrintingBoundary(
    private val processTracker: ProcessTracker,
    private val printingFeature: PrintingFeature,
    private val accessoryParamsMemCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val accessoryMemCache: MemoryCache<String, Accessory>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
    private val processListener: PrintingProcessListener,
    scope: CoroutineScope
) : PrintingProcess{
    private val tag = PrintingBoundary::class.java.simpleName

    /**
     * Random per-instance id that keys every cache entry, filters state updates and names this
     * process in commands; it is separate from the transaction id given to sendTransaction.
     */
    private val transactionId: String = UUID.randomUUID().toString()

    // state mapping
    private var details: PrintingProcessDetails? = null
    private var job: Job? = null

    init {
        // Track non-card process
        processTracker.incrementNonCardProcessOngoing()
        // Seeded so that finish reports INITIALIZED details if the flow ends before any state for
        // this id arrives.
        details = PrintingProcessDetailsImpl(PrintingProcessDetailsStateDetails.INITIALIZED)
        // Follow this process's states until it is done, then finish
        job = printingFeature.states
            .filter { it.processId == transactionId }
            .takeWhile { it.status != PrintingStatus.PrintingStatusDone }
            .map { status ->
                when (val s = status.status) {
                    is PrintingStatus.PrintingStatusFailed -> buildFailedDetails(s.mposError)
                    else -> buildDetails(toStateDetails(s))
                }
            }
            .distinctUntilChanged()
            .onEach { setDetails(it) }
            .onCompletion { finish() }
            .launchIn(scope)
    }


    /**
     * The error type key is localized into centered lines, which become the arguments of the
     * FAILED prompt.
     */
    private fun buildFailedDetails(error: MposError): PrintingProcessDetails {
        val errorLocalizationKey = LocalizationServer.getInstance().getCenteredLocalizationError(
            LocalizationPromptParameters.Builder(error.errorType.key).build()
        )

        val localizationKey = PrintingPromptMapper.promptFor(PrintingProcessDetailsStateDetails.FAILED)
        val promptParameters = LocalizationPromptParameters.Builder(localizationKey)
            .arguments(*errorLocalizationKey).build()

        val details = PrintingProcessDetailsImpl(PrintingProcessDetailsStateDetails.FAILED)
        details.setError(error)
        details.setState(PrintingProcessDetailsState.FAILED)
        details.setLocalization(getCenteredLocalization(promptParameters))
        return details
    }

    /**
     * Done throws here, but takeWhile ends the flow before a done status reaches map, so the flow
     * never calls this with it.
     */
    private fun toStateDetails(s: PrintingStatus): PrintingProcessDetailsStateDetails =
        when {
            s == PrintingStatus.IdleStatus -> PrintingProcessDetailsStateDetails.INITIALIZED
            s == PrintingStatus.PrintingStatusFinished -> PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION
            s == PrintingStatus.PrintingStatusCancelled -> PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER
            s == PrintingStatus.PrintingStatusWaiting -> PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER
            s == PrintingStatus.PrintingStatusPrinting -> PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER
            s == PrintingStatus.PrintingStatusReady -> PrintingProcessDetailsStateDetails.SENT_TO_PRINTER
            s == PrintingStatus.PrintingStatusAborted -> PrintingProcessDetailsStateDetails.ABORTED
            s is PrintingStatus.PrintingStatusFailed -> PrintingProcessDetailsStateDetails.FAILED
            s == PrintingStatus.PrintingStatusDone -> error("No PrintingProcessDetailsStateDetails for Completed status")
            else -> throw NoWhenBranchMatchedException()
        }

    private fun buildDetails(stateDetails: PrintingProcessDetailsStateDetails): PrintingProcessDetails? {
        // Returns null when the state has no prompt.
        val prompt = PrintingPromptMapper.promptFor(stateDetails).takeIf { it != LocalizationPrompt.NONE } ?: return null
        val details = PrintingProcessDetailsImpl(stateDetails)
        details.setState(PrintingPromptMapper.stateFor(stateDetails))
        val parameters: LocalizationPromptParameters = getCenteredLocalizationForPrompt(prompt)
        details.setLocalization(getCenteredLocalization(parameters))
        return details
    }

    private fun getCenteredLocalizationForPrompt(prompt: LocalizationPrompt): LocalizationPromptParameters =
        LocalizationPromptParameters.Builder(prompt).build()

    private fun getCenteredLocalization(parameters: LocalizationPromptParameters): Array<String>? =
        LocalizationServer.getInstance().getCenteredLocalizationArray(parameters)

    /**
     * The listener is notified with the last details before the tracker count drops and the caches
     * for this id are cleared.
     */
    private fun finish() {
        processListener.onCompleted(this, details)
        processTracker.decrementNonCardProcessOngoing()
        accessoryParamsMemCache.remove(transactionId)
        receiptLayoutMemCache.remove(transactionId)
        accessoryMemCache.remove(transactionId)
        receiptMemCache.remove(transactionId)
        // Cancelling the job also stops collection when finish is reached by another path.
        job?.cancel()
        job = null
    }

    /**
     * Parameters and layout are stored under this process id before the print command is sent, and
     * they stay cached until finish.
     */
    fun sendPrintLayout(accessoryParameters: AccessoryParameters, layout: PrintLayout) {
        accessoryParamsMemCache.put(transactionId, accessoryParameters)
        receiptLayoutMemCache.put(transactionId, layout)

        printingFeature.send(PrintCommand.ProcessCommand.PrintReceiptLayoutCommand(transactionId))
    }

    /**
     * The transactionId parameter names the transaction to print; this.transactionId keys the
     * cache and identifies this process in the command.
     */
    fun sendTransaction(accessoryParameters: AccessoryParameters, transactionId: String, receiptType: ReceiptType, reprint: Boolean) {
        accessoryParamsMemCache.put(this.transactionId, accessoryParameters)
        printingFeature.send(PrintCommand.ProcessCommand.PrintTransactionReceiptCommand(transactionId, this.transactionId, receiptType, reprint))
    }

    /**
     * Publish updated details to the process listener.
     *
     * @param newDetails The updated process details
     */
    private fun setDetails(newDetails: PrintingProcessDetails?) {
        this.details = newDetails
        processListener.onStatusChanged(this, newDetails)
    }

    override fun canAbort(): Boolean {
        // runBlocking blocks the calling thread until the feature's current state is read.
        val printingState = runBlocking { printingFeature.currentState }
        // Check current process first
        if (printingState.processId == transactionId) {
            // When this process is the active one, its abortable flag decides.
            return printingState.isAbortable
        }
        // If current process is different, check if we're in the queue
        return printingState.queue.any { it.processId == transactionId }
    }

    override fun getAccessory(): Accessory? = accessoryMemCache.get(transactionId)

    /**
     * Null if no accessory is cached for this id or if its printer component is not a
     * PrinterAccessoryComponent.
     */
    override fun getPrinterAccessoryComponent(): PrinterAccessoryComponent? = getAccessory()?.getAccessoryComponent(AccessoryComponentType.PRINTER) as? PrinterAccessoryComponent

    override fun getReceipt(): Receipt? = receiptMemCache.get(transactionId)

    override fun requestAbort(): Boolean {
        val canAbort = canAbort()
        if (canAbort) {
            // The abort command is sent only when the check above allowed it.
            printingFeature.send(PrintCommand.ProcessCommand.AbortCommand(transactionId))
        }
        return canAbort
    }

}
