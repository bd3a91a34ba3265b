package com.fenvevo.txresult.usecase

import logging.Logger

import android.content.Context

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.event.ReceiptImageDownloadFailedEvent
import com.fenvevo.print.contract.event.ReceiptPrintingFailedEvent
import com.fenvevo.print.contract.event.ReceiptPrintingSucceededEvent
import com.fenvevo.print.contract.model.FailureReason
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType
import com.fenvevo.txresult.api.model.TransactionMetaData

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class PrintReceiptUseCase @Inject constructor(
    private val applicationContext: Context,
    private val printerApi: ReceiptPrintingHelperApi,
    private val permissionUtils: PermissionUtils,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {

    data class PrintState(
        val currentlyPrinting: Boolean = false,
        val printerError: PrinterError? = null,
    )

    sealed class PrinterError {
        object RequiresPermission : PrinterError()
        object ReceiptDownloadFailed : PrinterError()
        object PrintingTimedOut : PrinterError()
        object InsufficientTransactionData : PrinterError()
        /**
         * This is a plain class, not a data class, so equality is defined by hand. Two failures
         * with the same reason compare equal, which lets PrintState values compare by content.
         */
        class PrintJobFailed(val reason: FailureReason) : PrinterError() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as PrintJobFailed

                return reason == other.reason
            }

            override fun hashCode(): Int = reason.hashCode()
        }
    }

    companion object {
        /**
         * Applies to each wait separately. Every path waits at most once, so the final state
         * arrives no later than about 10 s after the print call returns.
         */
        private const val RESULT_TIMEOUT_MILLIS = 10_000L
    }

    /**
     * Each collection runs the whole chain again. It always emits exactly two states: first the
     * printing state, then one final state where currentlyPrinting is false.
     */
    operator fun invoke(transactionMetaData: TransactionMetaData): Flow<PrintState> = flow {

        // Start the printing process
        emit(PrintState(currentlyPrinting = true))

        // Try the fiscal printer first.
        if (printingWithFiscalPrinter(this, transactionMetaData)) {
            return@flow
        }

        // Without Bluetooth permissions a permission error is emitted and printing stops.
        if (shouldRequestBluetoothPermission(this)) {
            return@flow
        }

        // Print with the Solo printer if one is configured.
        if (printingWithSoloPrinter(this, transactionMetaData)) {
            return@flow
        }

        // Otherwise fall back to the regular printer.
        printingWithRegularPrinter(this, transactionMetaData)
    }.flowOn(coroutinesDispatcherProvider.default)

    /**
     * Starts printing with the fiscal printer if it is installed and emits the printing result.
     *
     * Returns true if the fiscal printer is installed and the print was started with it.
     * Returns false if the fiscal printer is not installed.
     */
    private suspend fun printingWithFiscalPrinter(
        flowCollector: FlowCollector<PrintState>,
        transactionMetaData: TransactionMetaData,
    ): Boolean {

        // Try print with the fiscal printer app if installed
        if (printerApi.isFiscalPrinterInstalled()) {
            // The transaction code takes precedence. The id is used only when the code is null.
            val transactionIdentifier =
                transactionMetaData.transactionCode ?: transactionMetaData.transactionId

            printerApi.printWithFiscalPrinter(
                context = applicationContext,
                transactionCode = transactionIdentifier,
                receiptType = FiscalPrinterReceiptType.SALE,
            )
        } else {
            return false
        }

        // Only called after a print was started. Returning true afterwards makes the caller skip
        // every later printer.
        val printingResult = awaitPrintingResult()
        flowCollector.emit(printingResult)
        return true
    }

    /**
     * Uses the helper class to print the receipt from its URLs with the regular printer and
     * emits the printing result.
     */
    private suspend fun printingWithRegularPrinter(
        flowCollector: FlowCollector<PrintState>,
        transactionMetaData: TransactionMetaData,
    ) {
        // Receipt URLs are passed as given. Failures arrive as events and are mapped in
        // awaitPrintingResult.
        printerApi.printReceiptForTxSuccess(
            context = applicationContext,
            receiptUrls = transactionMetaData.transactionReceiptUrls,
        )

        val printingResult = awaitPrintingResult()
        flowCollector.emit(printingResult)
    }

    /**
     * Uses the helper class to start printing with a configured Solo printer, using the
     * transaction code or, failing that, the transaction id.
     * Returns false if no Solo printer is configured. If neither identifier is present,
     * an InsufficientTransactionData error is emitted.
     */
    private suspend fun printingWithSoloPrinter(
        flowCollector: FlowCollector<PrintState>,
        transactionMetaData: TransactionMetaData,
    ): Boolean {
        if (printerApi.isSoloPrinterConfiguredPrinter()) {
            val usableTransactionIdentifier = determineUsableTransactionIdentifier(
                transactionMetaData = transactionMetaData,
            )

            // Returning true with the error stops the chain here, so the regular printer is never
            // tried as a fallback. The emitted state has currentlyPrinting false by default.
            if (usableTransactionIdentifier == null) {
                flowCollector.emit(PrintState(printerError = PrinterError.InsufficientTransactionData))
                return true
            }

            // Only a Solo print reaches this point, because the missing-identifier case has
            // already returned.
            printerApi.printWithSoloPrinter(usableTransactionIdentifier)
        } else {
            return false
        }

        val printingResult = awaitPrintingResult()
        flowCollector.emit(printingResult)
        return true
    }

    /**
     * Waits for an event carrying the printing result and maps it to a [PrintState].
     * If no event arrives before the timeout, a PrintingTimedOut error is returned.
     */
    private suspend fun awaitPrintingResult(): PrintState {
        val printingResult = eventBusWrapper.waitForOneOffEventsWithTimeout(
            timeout = RESULT_TIMEOUT_MILLIS,
            ReceiptPrintingSucceededEvent::class.java,
            ReceiptPrintingFailedEvent::class.java,
            ReceiptImageDownloadFailedEvent::class.java
        )

        return when (printingResult) {
            is ReceiptPrintingSucceededEvent -> PrintState(currentlyPrinting = false)
            is ReceiptPrintingFailedEvent -> PrintState(
                currentlyPrinting = false,
                printerError = PrinterError.PrintJobFailed(printingResult.reason)
            )
            is ReceiptImageDownloadFailedEvent -> PrintState(
                currentlyPrinting = false,
                printerError = PrinterError.ReceiptDownloadFailed
            )
            // A null result is treated as no matching event within RESULT_TIMEOUT_MILLIS.
            null -> PrintState(
                currentlyPrinting = false,
                printerError = PrinterError.PrintingTimedOut
            )
            else -> PrintState(
                currentlyPrinting = false,
                printerError = PrinterError.PrintJobFailed(FailureReason.Unknown)
            )
        }
    }

    /**
     * Checks for the Bluetooth permissions. If they are missing, a RequiresPermission error is
     * emitted and true is returned.
     */
    private suspend fun shouldRequestBluetoothPermission(flowCollector: FlowCollector<PrintState>): Boolean {
        return if (!permissionUtils.hasBluetoothPermissions(applicationContext)) {
            // Bluetooth permissions are missing
            flowCollector.emit(PrintState(printerError = PrinterError.RequiresPermission))
            true
        } else {
            false
        }
    }

    /**
     * Prefers the transaction code and falls back to the transaction id.
     */
    private fun determineUsableTransactionIdentifier(transactionMetaData: TransactionMetaData): String? =
        if (transactionMetaData.transactionCode != null) {
            transactionMetaData.transactionCode
        } else {
            // Only a warning, because printing can still go ahead with the id.
            Logger.warn("Transaction code is null, attempting to use transaction id instead")
            if (transactionMetaData.transactionId != null) {
                transactionMetaData.transactionId
            } else {
                Logger.error("Transaction id is null, unable to print receipt!")
                null
            }
        }
}
