/*
 * Drives the transaction success screen. It formats the paid amount and any cash or tip details
 * into a StateFlow of UI state, runs the printer setup and receipt printing use cases, and turns
 * printer errors into either a one-shot permission event or a notification held in state.
 * updateScreenData must receive non-null data before handlePrintingSetup or printReceipt run,
 * because both read the lateinit screen data. Every state change goes through updateUiState, which
 * applies an atomic update to the MutableStateFlow. The nested factory builds the view model from
 * injected dependencies.
 */
package com.fenvevo.txresult.success

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.base.common.util.LocalMoneyFormatUtils
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.AdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.TipInfo
import com.fenvevo.txresult.success.model.TransactionSuccessNotification
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.usecase.PrintReceiptUseCase
import com.fenvevo.txresult.usecase.SetupPrintingUseCase
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger

class TransactionSuccessViewModel(
    private val txResultApi: TxResultApi,
    private val setupPrintingUseCase: SetupPrintingUseCase,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val failureReasonStringMapper: FailureReasonStringMapper,
) : ViewModel() {

    /**
     * Assigned only in updateScreenData. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var transactionSuccessScreenData: TransactionSuccessScreenData

    private val _uiState = MutableStateFlow(TransactionSuccessUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * This is a rendezvous channel, so send suspends until the UI collects the event rather than
     * dropping it. Through receiveAsFlow, each event reaches only one collector.
     */
    private val _eventChannel = Channel<TransactionSuccessUiEvent>()
    val events = _eventChannel.receiveAsFlow()

    /**
     * Returns the launched Job. Because it runs in viewModelScope, the event is not sent if the
     * view model is cleared first.
     */
    fun dismiss() = viewModelScope.launch {
        txResultApi.sendEvent(TxResultScreenEvent.TxSuccessScreenDismissedEvent)
    }

    /**
     * A null argument is only logged, leaving the stored data and the current state unchanged.
     */
    fun updateScreenData(transactionSuccessScreenData: TransactionSuccessScreenData?) {
        if (transactionSuccessScreenData == null) {
            Logger.log("No transaction success screen data provided!")
            return
        }
        // The field must be assigned before the extension calls below, because they read the
        // currency from it.
        this.transactionSuccessScreenData = transactionSuccessScreenData

        val amount = LocalMoneyFormatUtils.formatAmount(
            transactionSuccessScreenData.totalAmount,
            transactionSuccessScreenData.currency,
        )

        // Only the amount, cash and tip fields are replaced. Any notification and the printing
        // flags are kept.
        updateUiState {
            it.copy(
                amount = amount,
                cashInfo = transactionSuccessScreenData.additionalTransactionDetails.asCashInfo(),
                tipInfo = transactionSuccessScreenData.additionalTransactionDetails.asTipInfo(),
            )
        }
    }

    /**
     * Yields null when the details are null or of another type. Otherwise both the cash paid and
     * the cash back are formatted in the screen data's currency.
     */
    private fun AdditionalTransactionDetails?.asCashInfo(): CashInfo? {
        return (this as? CashAdditionalTransactionDetails)
            ?.let { details ->
                val cashReceived = LocalMoneyFormatUtils.formatAmount(
                    details.cashPaid,
                    transactionSuccessScreenData.currency,
                )

                val cashBack = LocalMoneyFormatUtils.formatAmount(
                    details.cashBack,
                    transactionSuccessScreenData.currency,
                )

                CashInfo(cashReceived = cashReceived, cashBack = cashBack)
            }
    }

    /**
     * Yields null unless the details are TipAdditionalTransactionDetails. The tip is formatted in
     * the same currency as the total.
     */
    private fun AdditionalTransactionDetails?.asTipInfo(): TipInfo? {
        return (this as? TipAdditionalTransactionDetails)
            ?.let { details ->
                val tipAmount = LocalMoneyFormatUtils.formatAmount(
                    details.tipAmount,
                    transactionSuccessScreenData.currency,
                )
                TipInfo(tipAmount = tipAmount)
            }
    }

    /**
     * Clearing the notification lets a later printer error show a new one.
     */
    fun notificationDismissed() {
        updateUiState {
            it.copy(notification = null)
        }
    }

    /**
     * Collects the setup flow until it completes. Each emission either reports its printer error
     * or updates the print button visibility and the printing flag. Visibility is left untouched
     * on an error emission.
     */
    fun handlePrintingSetup() = viewModelScope.launch {
        // Reads the lateinit field once, so a later updateScreenData does not change the metadata
        // used by this collection.
        val transactionSuccessScreenData = transactionSuccessScreenData

        setupPrintingUseCase(transactionSuccessScreenData.transactionMetaData).collect { setupPrintState ->
            setupPrintState.printState.printerError?.let {
                updateUiStateForPrinterError(it)
            } ?: run {
                updateUiState {
                    it.copy(
                        printButtonVisible = setupPrintState.printButtonVisible,
                        currentlyPrinting = setupPrintState.printState.currentlyPrinting,
                    )
                }
            }
        }
    }

    /**
     * Each call launches its own collector, so repeated taps run concurrent print flows that all
     * write the printing flag.
     */
    fun printReceipt() = viewModelScope.launch {
        val transactionSuccessScreenData = transactionSuccessScreenData

        // On an error emission only the error path runs. On a normal emission only
        // currentlyPrinting is updated.
        printReceiptUseCase(transactionSuccessScreenData.transactionMetaData).collect { printState ->
            printState.printerError?.let {
                updateUiStateForPrinterError(it)
            } ?: run {
                updateUiState {
                    it.copy(currentlyPrinting = printState.currentlyPrinting)
                }
            }
        }
    }

    private fun updateUiState(update: (TransactionSuccessUiState) -> TransactionSuccessUiState) {
        _uiState.update(update)
    }

    /**
     * Declared suspend because the permission case sends on the rendezvous channel and waits for a
     * collector. currentlyPrinting is cleared first, for every error kind.
     */
    private suspend fun updateUiStateForPrinterError(printerError: PrintReceiptUseCase.PrinterError) {
        updateUiState {
            it.copy(currentlyPrinting = false)
        }

        when (printerError) {
            // The permission request is delivered as an event rather than stored in state, so it
            // is not replayed to a new collector of uiState.
            PrintReceiptUseCase.PrinterError.RequiresPermission ->
                _eventChannel.send(TransactionSuccessUiEvent.RequestBluetoothPermissionEvent)

            PrintReceiptUseCase.PrinterError.InsufficientTransactionData ->
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            R.string.sumup_txresult_print_missing_transaction_data_title,
                            R.string.sumup_txresult_print_missing_transaction_data_message,
                        ),
                    )
                }

            PrintReceiptUseCase.PrinterError.PrintingTimedOut ->
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            R.string.sumup_txresult_print_timed_out_title,
                            R.string.sumup_txresult_print_timed_out_message,
                        ),
                    )
                }

            PrintReceiptUseCase.PrinterError.ReceiptDownloadFailed ->
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            R.string.sumup_txresult_print_receipt_download_failed_title,
                            R.string.sumup_txresult_print_receipt_download_failed_message,
                        ),
                    )
                }

            is PrintReceiptUseCase.PrinterError.PrintJobFailed -> {
                // Unlike the fixed resource ids used above, the title and message here come from
                // the mapper, based on the failure reason carried by the error.
                val title = failureReasonStringMapper.getTitleForFailureReason(printerError.reason)
                val message = failureReasonStringMapper.getMessageForFailureReason(printerError.reason)

                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(title, message),
                    )
                }
            }
        }
    }

    /**
     * Passes its injected dependencies straight to the view model's constructor.
     */
    class TransactionSuccessViewModelFactory @Inject constructor(
        private val txResultApi: TxResultApi,
        private val setupPrintingUseCase: SetupPrintingUseCase,
        private val printReceiptUseCase: PrintReceiptUseCase,
        private val failureReasonStringMapper: FailureReasonStringMapper,
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds TransactionSuccessViewModel. The unchecked cast
         * means the requested type is not checked inside this method.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return TransactionSuccessViewModel(
                txResultApi,
                setupPrintingUseCase,
                printReceiptUseCase,
                failureReasonStringMapper,
            ) as T
        }
    }
}
