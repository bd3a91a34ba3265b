/*
 * Runs the execute step of a payment workflow. It marks the transaction as awaiting execution,
 * shows a processing prompt, asks the transaction processor to execute the transaction, and turns
 * the outcome into a FragmentResult. A failed execute request first goes through the optional
 * recovery strategy. If that also fails, the error becomes either an unable-to-go-online result or
 * a plain failure. A successful response is merged into the local transaction, and ICC receipt
 * details are applied. The merged status then picks the result, and within the single launched
 * fragment every Error returns early.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.core.common.obfuscated.ErrorStatusMapper.isTimeoutOrUnavailableError
import io.mpos.core.common.obfuscated.TransactionOperations.performTransaction
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.CommonResult
import io.mpos.shared.CommonResult.Error
import io.mpos.shared.CommonResult.Success
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultDccDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.EnumSet

class ExecuteTransactionPaymentFragment(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    private val recoveryHelper: RecoveryStrategy?,
    listener: DefaultPaymentListener?,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : AbstractPaymentWorkflowFragment(transaction, workflow, listener, profiler, scope) {

    /**
     * Carries the execute profiler category together with the transaction, callbacks and channel
     * shared with the base fragment; execute runs its whole body through it.
     */
    private val executeProcess = WorkflowFragmentContext(
        "execute transaction",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
        transaction,
        callbacks,
        channel,
        profiler
    )

    override fun execute() {
        executeProcess.launchFragment {
            // The state change comes before the prompt, so listeners see awaiting execution even
            // when the display step fails.
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)

            // A display failure ends the fragment before any request is sent to the processor.
            when (val displayResult = displayProcessing()) {
                is Success -> Unit
                is Error -> return@launchFragment displayResult
            }

            // On a successful recovery, the recovered transaction is used in the next step just as
            // a direct server response would be.
            val executeResult = when (val result = transactionProcessor.executeTransactionAwait(transaction, locale)) {
                is Success -> result
                is Error -> tryRecoverRequestError(result.error)
            }

            // The value of this when is the result the launched fragment returns.
            when (executeResult) {
                is Success -> mergeExecuteResult(transaction, executeResult.value)
                is Error -> toErrorResult(executeResult.error)
            }
        }
    }

    private fun toErrorResult(mposError: MposError): CommonResult.Error<FragmentResult> {
        // Timeout or unavailable errors become unable-to-go-online results, and every other error
        // becomes a plain failure.
        return if (isTimeoutOrUnavailableError(mposError)) {
            FragmentResult.unableToGoOnline(mposError)
        } else {
            FragmentResult.failure(mposError)
        }
    }

    private fun mergeExecuteResult(
        transaction: DefaultTransaction,
        transactionWithStatus: Transaction
    ): CommonResult<FragmentResult, FragmentResult> {
        logExecuteResult(transaction, transactionWithStatus)

        // Read before the merge, so the schemes known before the server result are the ones a
        // replacement's DCC details are rebuilt from; a transaction without DCC details has none.
        val supportedSchemes = (transaction.dccDetails as DefaultDccDetails?)?.supportedSchemes
            ?: java.util.EnumSet.noneOf(io.mpos.paymentdetails.PaymentDetailsScheme::class.java)

        // After this merge, transaction.status holds the server's status, and that is the value
        // the when below switches on.
        transaction.mergeWithTransaction(transactionWithStatus)
        // The cast requires the payment details to be DefaultPaymentDetails; any other type throws
        // a ClassCastException here.
        val iccData = transaction.paymentDetails as DefaultPaymentDetails
        // The ARPC data reaches the receipt before the status is mapped, so it is applied whatever
        // the outcome.
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(iccData).dataArpc, transaction)

        return when (transaction.status) {
            TransactionStatus.ACCEPTED -> {
                // ACCEPTED counts as approved only in offline mode; an online ACCEPTED is treated
                // as an invalid server response.
                if (transaction.mode == TransactionMode.OFFLINE) {
                    Success(FragmentResult.Approved)
                } else {
                    invalidStatusError(transaction)
                }
            }

            TransactionStatus.APPROVED -> {
                Success(FragmentResult.Approved)
            }

            TransactionStatus.PENDING -> {
                Success(FragmentResult.Pending)
            }

            TransactionStatus.DECLINED -> {
                Success(FragmentResult.Declined)
            }

            // INITIALIZED after execution means an online PIN request, a replacement or a server
            // fault, and replaceWithDcc tells these apart.
            TransactionStatus.INITIALIZED -> {
                replaceWithDcc(transaction, supportedSchemes)
            }

            TransactionStatus.ERROR -> {
                return errorForTransaction(transaction)
            }

            else -> {
                invalidStatusError(transaction)
            }
        }
    }

    private fun replaceWithDcc(
        transaction: DefaultTransaction,
        supportedSchemes: EnumSet<PaymentDetailsScheme>
    ): CommonResult<FragmentResult, FragmentResult> {
        val statusDetailsCode = transaction.statusDetails.code
        // The online PIN case is checked first. If the accessory supports online PIN, the same
        // code yields RequestOnlinePin instead of a replacement.
        return if (TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == statusDetailsCode && supportsOnlinePin(transaction)) {
            Success(FragmentResult.RequestOnlinePin(transaction))
        } else if (statusDetailsCode.isTransactionReplaced() || isPinRequestPending(transaction)) {
            // DCC details are rebuilt from the schemes read before the merge, because the merged
            // server data may no longer carry them.
            transaction.dccDetails = DefaultDccDetails.fromSupportedSchemes(supportedSchemes)
            // The previous transaction gets the current accessory, so the Replaced result pairs
            // the replacement with an original that uses the same reader.
            transaction.previousTransaction.accessory = transaction.accessory
            transaction.transactionGeneration = TransactionFlags.TransactionGeneration.REPLACEMENT
            val originalTransaction = transaction.previousTransaction
            Success(FragmentResult.Replaced(transaction, originalTransaction))
        } else {
            // Any other INITIALIZED details code is logged and reported as a server error.
            logError(
                TAG,
                TRANSACTION_INITIALIZED_HIGH_CHANCE_500_INTERNAL_ERROR
            )

            FragmentResult.failureWithInfo(
                ErrorType.SERVER_ERROR,
                TRANSACTION_INITIALIZED_HIGH_CHANCE_500_INTERNAL_ERROR
            )
        }
    }

    private suspend fun tryRecoverRequestError(mposError: MposError): CommonResult<Transaction, MposError> {
        // Without a recovery strategy, the original error is returned at once. Otherwise the call
        // goes to the longer tryRecoverRequestError overload, which takes the recovery profiler
        // category.
        return recoveryHelper?.let { notNullRecoveryHelper ->
            when (val result = tryRecoverRequestError(
                transaction,
                profiler,
                Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY,
                locale,
                notNullRecoveryHelper,
                mposError
            )) {
                is Success -> result
                // a failed recovery reports the original request error
                is Error -> Error(mposError)
            }
        } ?: Error(mposError)
    }

    private suspend fun displayProcessing(): CommonResult<Any, FragmentResult> {
        // With quick chip behavior and a card still present, a remove-card prompt is chosen; the
        // override behavior switches to the authorizing variants. For example, quick chip with a
        // card present and no override gives REMOVE_CARD_WITH_PROCESSING.
        val prompt = when {
            hasQuickChipBehavior() && transaction.accessory.isCardPresent() -> {
                if (overridesPrompts()) {
                    LocalizationPrompt.AUTHORIZING_TRANSACTION_REMOVE_CARD
                } else {
                    LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
                }
            }

            overridesPrompts() -> {
                LocalizationPrompt.AUTHORIZING_TRANSACTION
            }

            else -> {
                LocalizationPrompt.PROCESSING_TRANSACTION
            }
        }
        // A display error is wrapped as a Failure so that execute can return it directly.
        return when (val result = performTransaction(paymentTextDisplayerHelper, prompt, transaction)) {
            is Success -> result
            is Error -> Error(FragmentResult.Failure(result.error))
        }
    }

    /**
     * True for either of the two processor connection codes, which both map to unable to go
     * online.
     */
    private fun isConnectionError(it: Transaction) =
        TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_ERROR == it.statusDetails.code || TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE == it.statusDetails.code

    /**
     * The checks run in order: a connection error comes first, then AVS, and anything else becomes
     * a generic server error.
     */
    private fun errorForTransaction(transaction: DefaultTransaction): CommonResult.Error<FragmentResult> =
        if (isConnectionError(transaction)) {
            FragmentResult.unableToGoOnlineWithInfo(
                ErrorType.SERVER_GATEWAY_UNAVAILABLE,
                "Processing gateway was not able to contact the issuer for online authorization"
            )
        } else if (isAvsError()) {
            FragmentResult.failureWithInfo(
                ErrorType.TRANSACTION_DECLINED,
                "The transaction was declined because of AVS error"
            )
        } else {
            FragmentResult.failureWithInfo(
                ErrorType.SERVER_ERROR,
                "server returned with a transaction handling error while executing the transaction"
            )
        }

    /**
     * The message embeds the unexpected status, for example PENDING would not reach here, but an
     * online ACCEPTED would.
     */
    private fun invalidStatusError(transaction: DefaultTransaction): CommonResult.Error<FragmentResult> {
        return FragmentResult.failureWithInfo(
            ErrorType.SERVER_INVALID_RESPONSE,
            "server incorrectly returned state ${transaction.status} during execute"
        )
    }

    /**
     * Logs the local status and details before the merge next to the server's status and details
     * code.
     */
    private fun logExecuteResult(
        transaction: DefaultTransaction,
        transactionWithStatus: Transaction
    ) {
        logDebug(
            TAG, "Transaction was ${transaction.status}/${transaction.statusDetails} " +
                    "and we're merging with serverresult ${transactionWithStatus.status}/${transactionWithStatus.statusDetails.code}"
        )
    }

    /**
     * This is the complement of the online PIN branch in replaceWithDcc: the code asks for a PIN,
     * but the accessory cannot take one online.
     */
    private fun isPinRequestPending(transaction: DefaultTransaction): Boolean {
        return TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == transaction.statusDetails.code && !supportsOnlinePin(
            transaction
        )
    }

    /**
     * Online PIN is supported only when the accessory lists the SCA_ONLINE_PIN_SUPPORT feature.
     */
    private fun supportsOnlinePin(transaction: DefaultTransaction) =
        transaction.accessory.paymentAccessoryFeatures.contains(PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT)

    /**
     * Reads the details code of the fragment's transaction property rather than a parameter.
     */
    private fun isAvsError() =
        TransactionStatusDetailsCodes.ERROR_AVS_UNAVAILABLE == transaction.statusDetails.code

    /**
     * True when the processing options request overriding the default terminal prompts; this
     * selects the authorizing prompts.
     */
    private fun overridesPrompts() = configuration.processingOptionsContainer.accessoryBehaviors
        .contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS)

    companion object {
        private const val TAG = "ExecuteTransactionPaymentWorkflowFragment"
        // This message is used both as the error log text and as the failure info in
        // replaceWithDcc.
        private const val TRANSACTION_INITIALIZED_HIGH_CHANCE_500_INTERNAL_ERROR =
            "Transaction status is INITIALIZED after /payment. High chance backend returned 500 Internal Error."
    }
}

/**
 * No details code names a replacement: a transaction still plainly INITIALIZED after execution is
 * the one the server replaced.
 */
private fun TransactionStatusDetailsCodes?.isTransactionReplaced() = this == TransactionStatusDetailsCodes.INITIALIZED
