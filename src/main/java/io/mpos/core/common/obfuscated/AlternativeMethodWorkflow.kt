/*
 * Runs one payment through an alternative method: it executes or registers the transaction, tries
 * a lookup-based recovery on recoverable errors, waits for completion while the transaction is
 * pending, and reports the final status to a TransactionListener. applyAccountParameters starts
 * that pipeline as a coroutine job kept in activeJob. An abort cancels the job, and the job's
 * cancellation handler voids the transaction and reports the outcome. abortableState is the shared
 * flag that links the two paths. It is true only while completion is being monitored, so an abort
 * is accepted only in that window.
 */
package io.mpos.core.common.obfuscated

import com.squareup.otto.Bus
import io.mpos.accessories.displayupdate.DisplayUpdateType
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.provider.ProviderOptions
import io.mpos.provider.listener.TransactionListener
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.account.AccountParameters
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class AlternativeMethodWorkflow @JvmOverloads constructor(
    private val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val transactionProcessor: OnlineTransactionProcessor,
    private val transactionCompletionMonitor: MessageNotifier,
    private val localizationServer: LocalizationServer,
    private val bus: Bus,
    private var locale: Locale,
    private var listener: TransactionListener,
    private val voidQueue: VoidQueue,
    private val providerOptions: ProviderOptions,
    private val featureToggleManager: FeatureToggleManager,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AccountParametersReceiver {

    /**
     * Gate for abort. awaitCompletion sets it true, and it is set false before execution and after
     * a successful completion; tryAbort treats it turning false as "too late to abort".
     */
    private var abortableState = MutableStateFlow(false)
    private val processorWrapper = RecoveryStrategy(transactionProcessor)
    /**
     * Outcome of the last void, written by the cancellation handler and read by abort after the
     * job has joined; it starts as a no-longer-abortable error.
     */
    private var lastResult: CommonResult<Unit, MposError> = CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
    /**
     * Cleared by abort before cancelling, so a second abort request finds no job and fails at
     * once.
     */
    private var activeJob: Job? = null

    /**
     * Both scopes share the caller's scope and dispatcher, Unconfined by default, so a launch runs
     * on the calling thread until its first suspension.
     */
    private val workflowScope = scope + CoroutineName("alternative method workflow")
    private val abortScope = scope + CoroutineName("abort alternative method workflow")

    override fun applyAccountParameters(accountParameters: AccountParameters) {
        // Each step checks for Success and stops at the first error. A recovery lookup is tried
        // only once, after execution, and the completion wait is never retried.
        activeJob = launchWorkflow {
            abortableState.value = false
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
            var executionResult = executeTransaction(accountParameters)
            if(executionResult !is CommonResult.Success) {
                // Recovery replaces the execution result, so a successful lookup continues the
                // workflow as though execution had succeeded.
                executionResult = tryRecover((executionResult as CommonResult.Error).error)
            }
            if(executionResult !is CommonResult.Success) {
                failWorkflow((executionResult as CommonResult.Error).error)
                return@launchWorkflow
            }
            transaction.mergeWithTransaction(executionResult.value)
            // The transaction is merged before this call, so the PENDING check sees the status
            // returned by the processor.
            executionResult = awaitCompletionIfPending(transaction)
            if(executionResult !is CommonResult.Success) {
                failWorkflow((executionResult as CommonResult.Error).error)
                return@launchWorkflow
            }
            transaction.mergeWithTransaction(executionResult.value)
            transaction.propagateStateChange(TransactionState.ENDED)
            notifyListener(listener)
        }
    }

    override fun abort(abortListener: AbortCallback) {
        LOG.logDebug("requested abort")
        // Three conditions must hold: a job exists, it hasn't finished, and the workflow is in the
        // abortable window. Otherwise the callback fails immediately without launching anything.
        if(activeJob == null || activeJob!!.isCompleted || !abortableState.value) {
            LOG.logDebug("no active job to abort")
            abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
            return
        }
        val jobToCancel = activeJob!!
        activeJob = null
        abortScope.launch {
            // A true result means the job, including its void in the cancellation handler,
            // finished first, so lastResult now holds the void outcome. If the void returned
            // Cancelled, lastResult is left unchanged.
            if(tryAbort(jobToCancel)) {
                LOG.logDebug("abort result: $lastResult")
                when(lastResult) {
                    is CommonResult.Success -> abortListener.success()
                    is CommonResult.Error -> abortListener.failure((lastResult as CommonResult.Error).error)
                    else -> {}
                }
                return@launch
            }
            LOG.logDebug("not abortable")
            abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
        }
    }

    override fun abortAsResultOfAccessoryDisconnect() {
    }

    override fun canBeAborted(): Boolean {
        // Both conditions are required: the flag says the monitoring window is open, and the job
        // being active excludes a finished or cancelled workflow.
        if(!abortableState.value) {
            return false
        }
        return activeJob?.isActive == true
    }

    // Cancels the job and returns true if it finished before the workflow stopped being abortable.
    private suspend fun tryAbort(job: Job): Boolean {
        // Cancelling first makes the workflow's suspended monitoring call throw, which starts the
        // void path in launchWorkflow.
        job.cancel()
        val abortFuture = abortScope.async {
            // Suspends until the flag is false; it completes at once if the flag is already false.
            abortableState.first { !it }
        }
        val result = select<Boolean> {
            abortFuture.onAwait { false }
            job.onJoin { true }
        }
        // Whichever branch wins, the watcher is cancelled so it doesn't stay suspended on the
        // flow.
        abortFuture.cancel()
        return result
    }

    private fun launchWorkflow(block: suspend () -> Unit): Job {
        return workflowScope.launch {
            LOG.logDebug("started")
            try {
                block()
            } catch(e: CancellationException) {
                LOG.logDebug("cancelled with status: ${transaction.status}")
                // The coroutine is already cancelled, so without NonCancellable the suspending
                // void would throw immediately.
                withContext(NonCancellable) {
                    when (val voidResult = voidTransaction()) {
                        is ResultState.Completed -> {
                            lastResult = CommonResult.Success(Unit)
                            endWorkflow()
                        }
                        is ResultState.Cancelled -> {
                            transaction.propagateStateChange(TransactionState.ENDED)
                            listener.onTransactionApproved(transaction)
                        }
                        is ResultState.Failed -> {
                            lastResult = CommonResult.Error(voidResult.error)
                            failAbort(voidResult.error)
                        }
                    }
                }
            }
        }
    }

    private suspend fun voidTransaction(): ResultState {
        displayAbortingPrompt()
        // Status and detail code are set to merchant-aborted before the void request runs.
        transaction.status = TransactionStatus.ABORTED
        transaction.statusDetails.code = TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED
        LOG.logDebug("start void")
        return VoidWithRecoveryFragment(
            transactionProcessor,
            transaction,
            locale,
            profiler,
            processorWrapper,
            voidQueue,
            providerOptions,
            featureToggleManager
        ).start()
    }

    private fun endWorkflow() {
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAborted(transaction)
    }

    private fun failAbort(e: MposError) {
        // Only a recoverable error marks the transaction INCONCLUSIVE and stores the error. In
        // both cases the transaction ends and the abort-failure callback fires.
        if(ErrorStatusMapper.isRecoverableError(e)) {
            transaction.status = TransactionStatus.INCONCLUSIVE
            transaction.error = e
        }
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAbortFailure(transaction, e)
    }

    /**
     * Posts the localized "aborting" text, centered for the accessory display, on the event bus in
     * the workflow's locale.
     */
    private fun displayAbortingPrompt() {
        bus.post(AccessoryDisplayedTextUpdateBusEvent(
            localizationServer.getCenteredLocalizationArray(
                LocalizationPromptParameters.Builder(
                    LocalizationPrompt.TRANSACTION_ABORTING)
                    .locale(locale)
                    .build()
            ), DisplayUpdateType.TEXT, DefaultDisplayUpdateSupport(null)
        ))
    }

    private fun notifyListener(listener: TransactionListener) {
        // Maps the merged final status to a callback. Any status other than APPROVED, DECLINED or
        // ERROR, for example one still PENDING, is reported as an internal-inconsistency failure.
        when(transaction.status) {
            TransactionStatus.APPROVED -> listener.onTransactionApproved(transaction)
            TransactionStatus.DECLINED -> listener.onTransactionDeclined(transaction)
            TransactionStatus.ERROR -> listener.onTransactionFailure(transaction, transaction.error)
            else -> listener.onTransactionFailure(transaction, DefaultMposError(
                ErrorType.INTERNAL_INCONSISTENCY,
                "Unexpected transaction state at this point"
            ))
        }
    }

    private fun failWorkflow(e: MposError) {
        // The ENDED state is propagated before the status becomes INCONCLUSIVE and the error is
        // stored. The error is stored whether or not it is recoverable.
        transaction.propagateStateChange(TransactionState.ENDED)
        if(ErrorStatusMapper.isRecoverableError(e)) {
            transaction.status = TransactionStatus.INCONCLUSIVE
        }
        transaction.error = e
        listener.onTransactionFailure(transaction, e)
    }

    private suspend fun voidAndRecover(
        processorWrapper: RecoveryStrategy,
        transaction: Transaction,
        e: MposError,
        category: Profiler.Category,
    ): CommonResult<Transaction, MposError> {
        // The parameter shadows the field, so "this." updates the workflow's own transaction to
        // INCONCLUSIVE with the error before the lookup runs on the passed transaction.
        this.transaction.status = TransactionStatus.INCONCLUSIVE
        this.transaction.error = e
        return lookupWithMeasure(processorWrapper, profiler,
            transaction, category, locale, { LOG.logDebug(it) })
    }

    private suspend fun tryRecover(e: MposError): CommonResult<Transaction, MposError> {
        LOG.logDebug("start lookup for execute")
        // A non-recoverable error skips the lookup and is returned as is, so
        // applyAccountParameters fails with the original error.
        if(!ErrorStatusMapper.isRecoverableError(e)) {
            return CommonResult.Error(e)
        }
        val recoveryResult = voidAndRecover(
            processorWrapper,
            transaction,
            e,
            Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY
        )
        // Both branches yield the same content; a Success is rewrapped with its value.
        return if(recoveryResult is CommonResult.Success) {
            CommonResult.Success(recoveryResult.value)
        } else {
            recoveryResult
        }
    }

    private suspend fun awaitCompletionIfPending(transaction: Transaction): CommonResult<Transaction, MposError> {
        // Any status other than PENDING returns the same transaction, so the following merge in
        // applyAccountParameters merges it with itself.
        if(transaction.status != TransactionStatus.PENDING) {
            return CommonResult.Success(transaction)
        }
        val awaitCompletionResult = awaitCompletion()
        return if(awaitCompletionResult is CommonResult.Success) {
            CommonResult.Success(awaitCompletionResult.value)
        } else {
            awaitCompletionResult
        }
    }

    private suspend fun awaitCompletion(): CommonResult<Transaction, MposError> {
        // Abort becomes possible only from here. If monitoring returns an error, the flag is not
        // reset, but the job finishes soon after, which closes the window through isCompleted.
        abortableState.value = true
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        LOG.logDebug("start monitoring")
        val completionResult = monitorTransaction(transactionCompletionMonitor, transaction) { msg ->
            LOG.logDebug(msg)
        }
        if(completionResult is CommonResult.Success) {
            val transaction = completionResult.value
            abortableState.value = false
            return CommonResult.Success(transaction)
        }
        return completionResult
    }

    private suspend fun executeTransaction(parameters: AccountParameters): CommonResult<Transaction, MposError> {
        return measureExecution {
            // An already looked-up transaction is executed directly; otherwise it is registered
            // first and then executed.
            if(transaction.isTransactionLookedUp) {
                executeTransaction(transactionProcessor, transaction, parameters, locale)
            } else {
                registerAndExecuteTransaction(transactionProcessor, transaction, parameters, locale)
            }
        }
    }

    private suspend fun measureExecution(
        block: suspend () -> CommonResult<Transaction, MposError>
    ): CommonResult<Transaction, MposError> {
        // Profiles the block under the execute category. It logs a start message, the transaction
        // identifier on success and the error's string form on failure.
        return ProfilingUtils.measure(profiler, Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
            "starting transaction execution", { ref -> "transaction execution, " +
                    "transaction identifier '${ref.identifier}'"
            }, { e -> e.toString() }, block)
    }

    /**
     * A companion named LOG, so calls such as LOG.logDebug read as a logger; every message goes
     * out under one fixed tag.
     */
    companion object LOG {
        private fun logDebug(msg: String) =
            io.mpos.logger.logDebug("DefaultAlternativeMethodTransactionWorkflow", msg)
    }
}
