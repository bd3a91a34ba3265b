/*
 * Runs one receipt print at a time as a chain of suspending steps. Each step is run through
 * featureTask.runAsyncTask, and its onSuccess or onError callback starts the next step. A
 * transaction receipt is first saved through serverGateway; then accessoryGateway's findReceipt,
 * deleteReceipt and saveReceipt run in turn, and the shared PrintingProcessState status changes at
 * each step. While isBusy is set, new print commands are appended to the state's queue, and
 * complete() later replays the first one through handleAction. Errors go to handleException, which
 * picks its follow-up from the status held before the failure.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.PrintCommand.NoProcessCommand.NoProcessState
import io.mpos.core.common.obfuscated.PrintCommand.ProcessCommand.AbortCommand
import io.mpos.core.common.obfuscated.PrintCommand.ProcessCommand.PrintReceiptLayoutCommand
import io.mpos.core.common.obfuscated.PrintCommand.ProcessCommand.PrintTransactionReceiptCommand
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusAborted as Aborted
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusCancelled as Connecting
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusDone as Done
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusFailed as Failed
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusFinished as Finished
import io.mpos.core.common.obfuscated.PrintingStatus.IdleStatus as Idle
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusPrinting as Printing
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusReady as Ready
import io.mpos.core.common.obfuscated.PrintingStatus.PrintingStatusWaiting as Waiting
import io.mpos.errors.MposError
import io.mpos.feature.BaseFeature
import io.mpos.feature.FeatureTask
import io.mpos.feature.currentState
import io.mpos.shared.helper.Profiler
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PrintingFeature(
    initialState: PrintingProcessState,
    private val serverGateway: ReceiptSaver,
    private val accessoryGateway: ReceiptStore,
    private val statisticsGateway: ProcessStateUpdater,
    featureScope: CoroutineScope,
    private val featureTask: FeatureTask,
    private val profiler: Profiler,
) : BaseFeature<PrintingProcessState, PrintCommand>(
    initialState,
    featureScope,
    emptyList(),
    "PrintingFeature"
) {

    /**
     * A command that arrives while busy either aborts or is queued. A command that arrives while
     * idle starts at once. A layout command skips the backend step and starts at the connection
     * step.
     */
    override suspend fun handleAction(action: PrintCommand) {
        if (currentState.isBusy) {
            when (action) {
                is AbortCommand                   -> abort(action.processId)
                NoProcessState                    -> TODO()
                is PrintReceiptLayoutCommand      -> updateState {
                    copy(queue = queue + action)
                }

                is PrintTransactionReceiptCommand -> updateState {
                    copy(queue = queue + action)
                }
            }
        } else {
            when (action) {
                is AbortCommand                   -> error("Nothing to abort")
                NoProcessState                    -> Unit
                is PrintReceiptLayoutCommand      -> connectToAccessory(action.processId)
                is PrintTransactionReceiptCommand -> fetchReceiptFromBackend(action)
            }.exhaustive
        }
    }

    /**
     * Marks the process busy and abortable before the backend call, so commands arriving meanwhile
     * are queued. The Finished status set here tells handleException that a failure came from the
     * backend step, which then completes without disconnecting.
     */
    private suspend fun fetchReceiptFromBackend(action: PrintTransactionReceiptCommand) =
        updateState {
            copy(
                isBusy = true,
                processId = action.processId,
                isAbortable = true,
                status = Finished
            )
        }.also {

            featureTask.runAsyncTask("Fetch Backend Receipt") {
                serverGateway.saveReceipt(
                    transactionId = action.transactionId,
                    receiptType = action.receiptType,
                    processId = action.processId,
                    isDuplicate = action.isDuplicate
                )
            }
                .onSuccess { connectToAccessory(action.processId) }
                .onError { handleException(action.processId, it as PrintingException) }
        }

    /**
     * Reached from the backend step or directly for a layout command. The process stays abortable
     * here, and the Connecting status makes abort wait for awaitReady before it completes.
     */
    private suspend fun connectToAccessory(processId: String) {
        updateState {
            copy(
                isBusy = true,
                processId = processId,
                isAbortable = true,
                status = Connecting
            )
        }

        featureTask.runAsyncTask("Connect") { accessoryGateway.findReceipt(processId) }
            .onSuccess { printReceipt(processId) }
            .onError { handleException(processId, it as PrintingException) }
    }

    private suspend fun printReceipt(processId: String) {
        // From this point the process is no longer abortable, so abort's require throws during
        // printing and disconnecting.
        updateState {
            copy(
                isAbortable = false,
                status = Printing
            )
        }

        featureTask.runAsyncTask("Print") { accessoryGateway.deleteReceipt(processId) }
            .onSuccess {
                // The outcome is reported before disconnecting: true on success and false on
                // error.
                statisticsGateway.reportPrintEvent(processId, true)
                updateState {
                    copy(
                        isBusy = true,
                        status = PrintingStatus.PrintingStatusReady
                    )
                }
                disconnectFromAccessory(processId)
            }
            .onError {
                statisticsGateway.reportPrintEvent(processId, false)
                handleException(processId, it as PrintingException)
            }
    }

    /**
     * On failure, retries after 50 ms and counts attempts down. With the default of 5 it makes up
     * to six calls (5, 4, 3, 2, 1, 0) before error() throws. On success the process completes.
     */
    private suspend fun disconnectFromAccessory(processId: String, attempts: Int = 5) {
        featureTask.runAsyncTask("Disconnect") { accessoryGateway.saveReceipt(processId) }
            .onSuccess {
                complete()
            }
            .onError {
                if (attempts > 0) {
                    delay(50)
                    disconnectFromAccessory(processId, attempts - 1)
                } else error("Unexpected exception: $it while disconnecting from accessory")
            }
    }

    private suspend fun abort(processId: String) {
        // A different processId means the command is still waiting in the queue, so it is only
        // removed from there. For the running process, this snapshot keeps the status from before
        // the abort, which the Connecting check below relies on.
        val currentState = currentState
        if (currentState.processId != processId) {
            updateState {
                copy(queue = queue.filterNot { it.processId == processId })
            }
            return
        }

        require(currentState.isAbortable) { "Printing can't be aborted at ${currentState.status}" }

        featureTask.cancel()

        updateState {
            copy(
                status = PrintingStatus.PrintingStatusAborted
            )
        }

        // When the abort did not interrupt a connection, the process finishes at once. Otherwise
        // it finishes once waiting for the accessory to become ready ends.
        if (currentState.status != Connecting) {
            complete()
            return
        }

        featureTask.runAsyncTask("Cancel connection") {
            accessoryGateway.awaitReady()
        }
            .onSuccess {
                complete()
            }
            .onError {
                complete()
            }
    }

    private suspend fun handleException(processId: String, e: PrintingException) {
        // The status is read before Failed overwrites it, because the follow-up depends on which
        // step failed. A backend or connect failure completes directly. A failure during printing
        // still disconnects the accessory. Any other prior status throws.
        val previousStatus = currentState.status
        updateState {
            copy(
                isBusy = true,
                status = PrintingStatus.PrintingStatusFailed(e.mposError)
            )
        }
        when (previousStatus) {
            Connecting,
            Finished -> complete()

            Waiting,
            Printing -> disconnectFromAccessory(processId)

            Ready,
            is Failed,
            Idle,
            Aborted,
            Done -> error("Unexpected exception: $e while in State: $previousStatus")
        }
    }

    private suspend fun complete() {
        // Takes the oldest queued command, and the filter drops every queued entry equal to it.
        // Because isBusy is cleared first, replaying the command through handleAction takes the
        // idle branch and starts it. With an empty queue, the profiler is persisted instead.
        val finishedProcess = currentState.queue.firstOrNull()
        updateState {
            copy(
                isAbortable = false,
                isBusy = false,
                status = PrintingStatus.PrintingStatusDone,
                queue = queue.filter { it != finishedProcess }
            )
        }

        // Continue with the next queued command, if any
        when (finishedProcess) {
            null -> profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER)
            else -> handleAction(finishedProcess)
        }
    }

    /**
     * Carries the MposError that handleException stores in the Failed status.
     */
    class PrintingException(
        val mposError: MposError
    ) : FeatureTask.FeatureException()

    companion object
}
