/*
 * Produces a cold flow of print setup states for a transaction, run on the default dispatcher. It
 * emits a hidden-button state, then the print button visibility taken from the printer API, then,
 * if auto printing is on, every state of the receipt print flow. A final state with a visible
 * button follows when a solo printer is connected.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.txresult.api.model.TransactionMetaData
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SetupPrintingUseCase @Inject constructor(
    private val printerApi: ReceiptPrintingHelperApi,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) {

    operator fun invoke(transactionMetaData: TransactionMetaData): Flow<SetupPrintState> =
        flow {
            emit(SetupPrintState())
            checkPrintingStateAndAutoPrintIfAvailable(this, transactionMetaData)
            // Runs only after the auto-print collect finishes, so its state comes last and carries
            // the default print state.
            checkForNewSoloPrinter(this)
        }.flowOn(coroutinesDispatcherProvider.default)

    private suspend fun checkForNewSoloPrinter(flowCollector: FlowCollector<SetupPrintState>) {
        if (printerApi.isSoloPrinterConnected()) {
            flowCollector.emit(SetupPrintState(printButtonVisible = true))
        }
    }

    private suspend fun checkPrintingStateAndAutoPrintIfAvailable(
        flowCollector: FlowCollector<SetupPrintState>,
        transactionMetaData: TransactionMetaData
    ) {
        // Configured receipt printing or an installed fiscal printer both count, and each needs
        // the printing feature flag.
        val isPrintingEnabled = isPrintingEnabledAndConfigured() || isFiscalPrinterAvailable()
        flowCollector.emit(SetupPrintState(printButtonVisible = isPrintingEnabled))

        val isAutomaticPrintingEnabled =
            isPrintingEnabled && printerApi.isAutoPrintingEnabled()

        // No auto print unless printing itself is enabled, whatever the auto setting says.
        if (!isAutomaticPrintingEnabled) {
            return
        }

        println("Printing receipt automatically")

        // print receipt only when printing is enabled and automatic printing is enabled too
        printReceiptUseCase(transactionMetaData).collect {
            println("Transforming print state $it")
            // Each print state is forwarded with the button kept visible.
            flowCollector.emit(SetupPrintState(printButtonVisible = true, printState = it))
        }
    }

    private fun isFiscalPrinterAvailable() =
        printerApi.isPrintingFeatureEnabled() && printerApi.isFiscalPrinterInstalled()

    private fun isPrintingEnabledAndConfigured() =
        printerApi.isPrintingFeatureEnabled() && printerApi.isReceiptPrintingConfigured()

    data class SetupPrintState(
        val printButtonVisible: Boolean = false,
        val printState: PrintReceiptUseCase.PrintState = PrintReceiptUseCase.PrintState()
    )
}
