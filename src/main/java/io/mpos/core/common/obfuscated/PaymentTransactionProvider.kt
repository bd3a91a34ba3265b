/*
 * Adapts a state-driven payment feature to the callback-style TransactionProvider interface.
 * startTransaction sends a start command to the feature, then launches a coroutine in
 * boundaryScope that collects the feature's state flow. TransactionStateCollector turns each
 * PaymentState into listener callbacks, and the coroutine stops after the first Pending or Voided
 * state. Transaction objects are rebuilt on demand from TransactionRequest entries in a memory
 * cache keyed by transaction id; both the collector and the returned process read this shared
 * cache. The three-argument print methods delegate to their four-argument overloads.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.barcode.StartScanParameters
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.GatewayCommand.GatewayCommands.StartTransaction as StartTransactionCommand
import io.mpos.core.common.obfuscated.PaymentState.WorkflowState
import io.mpos.core.common.obfuscated.TransactionMappers.createProcessDetails
import io.mpos.core.common.obfuscated.TransactionMappers.createTransaction
import io.mpos.feature.currentState
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.platform.LocalizationToolbox
import io.mpos.provider.ProviderMode
import io.mpos.transactionprovider.AccessibilityModule
import io.mpos.transactionprovider.AccessoryModule
import io.mpos.transactionprovider.BarcodeScanProcess
import io.mpos.transactionprovider.BarcodeScanProcessListener
import io.mpos.transactionprovider.BasicTransactionProcessListener
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener
import io.mpos.transactionprovider.CardProcess
import io.mpos.transactionprovider.PrintingProcess
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactionprovider.ReadCardProcessListener
import io.mpos.transactionprovider.TransactionModule
import io.mpos.transactionprovider.TransactionProcess
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessListener
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener
import io.mpos.transactionprovider.TransactionProvider
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener
import io.mpos.transactionprovider.offline.OfflineModule
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters
import io.mpos.transactions.Transaction
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.transformWhile
import java.util.Locale

/**
 * providerMode and merchantId are copied into every start command this class sends. The cache is
 * read here but never written, so whatever fills it decides whether callbacks carry a Transaction
 * or null. boundaryScope owns the collecting coroutines, so cancelling it stops callbacks for
 * transactions still in progress.
 */
class PaymentTransactionProvider(
    private val providerMode: ProviderMode,
    private val merchantId: String,
    private val feature: PaymentFeature,
    private val transactionMemCache: MemoryCache<String, TransactionRequest>,
    private val boundaryScope: CoroutineScope,
) : TransactionProvider {

    /**
     * Handle handed back to the caller. It keeps no transaction id or state of its own. It is an
     * inner class so it can reach the outer feature and cache, and the same instance is passed
     * back in every listener callback.
     */
    private inner class PaymentTransactionProcess : TransactionProcess {
        override fun canBeAborted(): Boolean {
            TODO("Not yet implemented")
        }

        override fun continueCheckingSavingsSelectionWithChecking() {
            TODO("Not yet implemented")
        }

        override fun continueCheckingSavingsSelectionWithSavings() {
            TODO("Not yet implemented")
        }

        override fun continueCreditDebitSelectionWithCredit() {
            TODO("Not yet implemented")
        }

        override fun continueCreditDebitSelectionWithDebit() {
            TODO("Not yet implemented")
        }

        override fun continueDccSelectionWithConvertedAmount() {
            TODO("Not yet implemented")
        }

        override fun continueDccSelectionWithOriginalAmount() {
            TODO("Not yet implemented")
        }

        override fun continueLanguageSelectionWith(language: Locale?) {
            TODO("Not yet implemented")
        }

        override fun continueWithCustomerIdentityVerified(verified: Boolean) {
            TODO("Not yet implemented")
        }

        override fun continueWithCustomerSignature(signature: ByteArray?, verified: Boolean) {
            TODO("Not yet implemented")
        }

        override fun continueWithCustomerSignatureOnReceipt() {
            TODO("Not yet implemented")
        }

        override fun continueWithSelectedApplication(application: ApplicationInformation?) {
            TODO("Not yet implemented")
        }

        override fun getAccessory(): Accessory {
            TODO("Not yet implemented")
        }

        override fun getDetails(): TransactionProcessDetails {
            TODO("Not yet implemented")
        }

        /**
         * runBlocking lets this synchronous interface method wait on the cache lookup, blocking
         * the calling thread until it returns. The id is read from the feature's state at call
         * time, not fixed when the process was created, so the result follows whichever
         * transaction the feature currently holds.
         */
        override fun getTransaction(): Transaction? = runBlocking {
            val transactionId = feature
                .currentState
                .transactionId
            // A cache miss yields null rather than an exception, so callers must handle a null
            // transaction.
            transactionMemCache.getSafe(transactionId)?.let { request ->
                createTransaction(request)
            }
        }

        override fun removeTransactionProcessListener() {
            TODO("Not yet implemented")
        }

        override fun requestAbort(): Boolean {
            TODO("Not yet implemented")
        }

        override fun setTransactionProcessListener(listener: TransactionProcessListener?) {
            TODO("Not yet implemented")
        }

    }

    /**
     * Receives the states forwarded by startTransaction, one at a time, and maps each workflow
     * state to listener callbacks. The listener and process are fixed at construction, so one
     * collector serves exactly one startTransaction call.
     */
    private inner class TransactionStateCollector(
        private val listener: TransactionProcessWithRegistrationListener,
        private val transactionProcess: TransactionProcess,
    ) : FlowCollector<PaymentState> {
        override suspend fun emit(value: PaymentState) {
            // The cache is looked up once per state and shared by every branch. Each callback
            // still builds its own Transaction from the request, so Authorizing builds two
            // separate objects, and a missing request gives null in every callback for that state.
            val transactionRequest = transactionMemCache.getSafe(value.transactionId)
            // Details are derived from the state alone, so they are always present even when the
            // cached request is missing.
            val transactionProcessDetails =
                createProcessDetails(value)
            // The when is the receiver of .exhaustive, which makes it an expression. Over a sealed
            // WorkflowState, a newly added state will not compile until it is handled here.
            when (value.workflowState) {
                // These outcomes are reported only as status changes and do not end the
                // collection. For example, the sequence Approved then Pending gives
                // onStatusChanged followed by onCompleted, and only the Pending step stops the
                // flow.
                WorkflowState.Completed,
                WorkflowState.Declined,
                WorkflowState.Failed,
                WorkflowState.Cancelled,
                WorkflowState.Approved -> listener.onStatusChanged(
                    transactionProcess,
                    transactionRequest?.let { request -> createTransaction(request) },
                    transactionProcessDetails
                )

                // Pending and Voided report onCompleted instead of onStatusChanged and also end
                // the collection started in startTransaction.
                WorkflowState.Pending,
                is WorkflowState.Voided -> listener.onCompleted(
                    transactionProcess,
                    transactionRequest?.let { request -> createTransaction(request) },
                    transactionProcessDetails
                )

                // The status change is reported before registration, so the listener sees the
                // Authorizing details first. Registration fires on every Authorizing state
                // received, so two Authorizing emissions would call onRegistered twice.
                WorkflowState.Authorizing -> {
                    listener.onStatusChanged(
                        transactionProcess,
                        transactionRequest?.let { request -> createTransaction(request) },
                        transactionProcessDetails
                    )
                    listener.onRegistered(
                        transactionProcess,
                        transactionRequest?.let { request -> createTransaction(request) }
                    )
                }

                WorkflowState.Processing -> listener.onStatusChanged(
                    transactionProcess,
                    transactionRequest?.let { request -> createTransaction(request) },
                    transactionProcessDetails
                )

                // Idle is deliberately silent and does not end the collection.
                WorkflowState.Idle -> Unit
            }.exhaustive
        }
    }

    /**
     * Delegates to the overload that takes isDuplicate, passing false.
     */
    override fun printCustomerReceiptForTransaction(
        transactionIdentifier: String?,
        accessoryParameters: AccessoryParameters?,
        listener: PrintingProcessListener?,
    ): PrintingProcess {
        return printCustomerReceiptForTransaction(
            transactionIdentifier = transactionIdentifier,
            accessoryParameters = accessoryParameters,
            listener = listener,
            isDuplicate = false
        )
    }

    /**
     * Same delegation as the customer receipt: the four-argument overload is called with
     * isDuplicate false.
     */
    override fun printMerchantReceiptForTransaction(
        transactionIdentifier: String?,
        accessoryParameters: AccessoryParameters?,
        listener: PrintingProcessListener?,
    ): PrintingProcess {
        return printMerchantReceiptForTransaction(
            transactionIdentifier = transactionIdentifier,
            accessoryParameters = accessoryParameters,
            listener = listener,
            isDuplicate = false
        )
    }

    override fun setMerchantCredentials(
        providerMode: ProviderMode?,
        merchantIdentifier: String?,
        merchantSecret: String?,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Returns at once; all progress reaches the listener later from the coroutine launched in
     * boundaryScope. Only transactionParameters and accessoryParameters go into the command; the
     * identity fields come from the constructor.
     */
    override fun startTransaction(
        transactionParameters: TransactionParameters,
        accessoryParameters: AccessoryParameters,
        transactionProcessParameters: TransactionProcessParameters,
        listener: TransactionProcessWithRegistrationListener,
    ): TransactionProcess {
        // The command is sent before collection is launched, so the feature has been told to start
        // by the time states are read.
        feature.send(
            StartTransactionCommand(
                providerMode = providerMode,
                merchantId = merchantId,
                transactionParameters = transactionParameters,
                accessoryParameters = accessoryParameters,
            )
        )
        // Created before the launch so the returned object and the one in every callback are the
        // same instance.
        val transactionProcess = PaymentTransactionProcess()
        // The coroutine runs until a Pending or Voided state arrives or the scope is cancelled. If
        // neither happens, it keeps collecting indefinitely.
        boundaryScope.launch {
            feature
                .states
                // Forward states up to and including the first Pending or Voided one.
                .transformWhile {
                    // Emit comes before the check so the Pending or Voided state itself reaches the
                    // collector, and onCompleted fires before the flow ends.
                    emit(it)
                    // Returning true keeps the flow going. Given Processing, Authorizing,
                    // Approved, Pending, Idle, the collector sees the first four and never sees
                    // Idle, because the flow ends after Pending. Voided is matched by type because
                    // it is a subtype rather than a single object.
                    it.workflowState !is WorkflowState.Pending && it.workflowState !is WorkflowState.Voided
                }
                .collect(
                    collector = TransactionStateCollector(
                        listener = listener,
                        transactionProcess = transactionProcess
                    )
                )
        }
        // At this point no state has necessarily been collected yet, so getTransaction may still
        // return null.
        return transactionProcess
    }

    override fun startTransaction(
        transactionParameters: TransactionParameters,
        accessoryParameters: AccessoryParameters,
        listener: TransactionProcessWithRegistrationListener,
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        transactionParameters: TransactionParameters?,
        accountParameters: AccountParameters?,
        listener: BasicTransactionProcessWithRegistrationListener?,
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        sessionIdentifier: String?,
        accessoryParameters: AccessoryParameters?,
        listener: TransactionProcessListener?,
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        sessionIdentifier: String?,
        accessoryParameters: AccessoryParameters?,
        transactionProcessParameters: TransactionProcessParameters?,
        listener: TransactionProcessListener?,
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun startTransaction(
        sessionIdentifier: String?,
        accountParameters: AccountParameters?,
        listener: BasicTransactionProcessWithRegistrationListener?,
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun amendTransaction(
        transactionParameters: TransactionParameters?,
        listener: BasicTransactionProcessListener?,
    ): TransactionProcess {
        TODO("Not yet implemented")
    }

    override fun customPrint(
        printLayout: PrintLayout?,
        accessoryParameters: AccessoryParameters?,
        listener: PrintingProcessListener?,
    ): PrintingProcess {
        TODO("Not yet implemented")
    }

    override fun getAccessibilityModule(): AccessibilityModule {
        TODO("Not yet implemented")
    }

    override fun getAccessoryModule(): AccessoryModule {
        TODO("Not yet implemented")
    }

    override fun getLocalizationToolbox(): LocalizationToolbox {
        TODO("Not yet implemented")
    }

    override fun getMerchantIdentifier(): String {
        TODO("Not yet implemented")
    }

    override fun getOfflineModule(): OfflineModule {
        TODO("Not yet implemented")
    }

    override fun getTransactionModule(): TransactionModule {
        TODO("Not yet implemented")
    }

    override fun printCustomerReceiptForTransaction(
        transactionIdentifier: String?,
        accessoryParameters: AccessoryParameters?,
        listener: PrintingProcessListener?,
        isDuplicate: Boolean,
    ): PrintingProcess {
        TODO("Not yet implemented")
    }

    override fun printMerchantReceiptForTransaction(
        transactionIdentifier: String?,
        accessoryParameters: AccessoryParameters?,
        listener: PrintingProcessListener?,
        isDuplicate: Boolean,
    ): PrintingProcess {
        TODO("Not yet implemented")
    }

    override fun readCard(
        accessoryParameters: AccessoryParameters?,
        listener: ReadCardProcessListener?,
    ): CardProcess {
        TODO("Not yet implemented")
    }

    override fun setLocale(locale: Locale?) {
        TODO("Not yet implemented")
    }

    /**
     * The value is discarded and no field in this class changes, so calling this has no observable
     * effect.
     */
    override fun setMaxReceiptLineLength(maxReceiptLineLength: Int) = Unit

    override fun setMerchantCredentials(merchantIdentifier: String?, merchantSecret: String?) {
        TODO("Not yet implemented")
    }

    override fun startBarcodeScan(
        accessoryParameters: AccessoryParameters?,
        startScanParameters: StartScanParameters?,
        listener: BarcodeScanProcessListener?,
    ): BarcodeScanProcess {
        TODO("Not yet implemented")
    }

    override fun synchronizeConfiguration(listener: SynchronizeConfigurationProcessListener?) {
        TODO("Not yet implemented")
    }
}
