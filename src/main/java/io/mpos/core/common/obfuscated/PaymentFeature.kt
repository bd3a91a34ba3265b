/*
 * Drives a card payment through terminal connection, server registration, card reading,
 * authorisation and disconnection as a state machine over PaymentState. Start commands, gateway
 * events and TransactionState2 updates all enter through handleAction, which routes them to
 * handlers that copy new values into the state with updateState. Most handlers then call
 * workflowTransition, which folds a ProcessingState into transactionStatus and reacts to the
 * resulting outcome. That reaction is a terminal display text, a terminal operation, a server
 * request, or a further transition. Temporary terminal and transaction ids are generated locally
 * and swapped for the ids carried by the matching Connected and TransactionRegistered replies, and
 * replies carrying any other id are ignored.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.GatewayCommand.GatewayCommands.StartTransaction as StartTransactionCommand
import io.mpos.core.common.obfuscated.GatewayEvent.Idle
import io.mpos.core.common.obfuscated.GatewayEvent.TransactionEvent.CardRemoved
import io.mpos.core.common.obfuscated.GatewayEvent.TransactionEvent.IccCardDetected
import io.mpos.core.common.obfuscated.GatewayEvent.TransactionEvent.IccCardInvalid
import io.mpos.core.common.obfuscated.GatewayEvent.TransactionEvent.MagstripeCardDetected
import io.mpos.core.common.obfuscated.GatewayOperation.DisplayText as DisplayRequest
import io.mpos.core.common.obfuscated.GatewayOperation.OnlineAuthorisationApproved
import io.mpos.core.common.obfuscated.GatewayOperation.StartTransaction
import io.mpos.core.common.obfuscated.PaymentState.ConnectionState
import io.mpos.core.common.obfuscated.PaymentState.WorkflowState
import io.mpos.core.common.obfuscated.TransactionCommand.ExecuteTransaction
import io.mpos.core.common.obfuscated.TransactionCommand.FinalizeTransaction2
import io.mpos.core.common.obfuscated.TransactionCommand.RegisterTransaction2
import io.mpos.core.common.obfuscated.TransactionCommand.VoidTransaction2
import io.mpos.core.common.obfuscated.TransactionOutcome.Approved
import io.mpos.core.common.obfuscated.TransactionOutcome.Declined
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome
import io.mpos.core.common.obfuscated.TransactionOutcome.VoidableOutcome
import io.mpos.core.common.obfuscated.TransactionState2.TransactionExecuted
import io.mpos.core.common.obfuscated.TransactionState2.TransactionExecuting
import io.mpos.core.common.obfuscated.TransactionState2.TransactionFinalized
import io.mpos.core.common.obfuscated.TransactionState2.TransactionFinalizing
import io.mpos.core.common.obfuscated.TransactionState2.TransactionRegistered
import io.mpos.core.common.obfuscated.TransactionState2.TransactionRegistering
import io.mpos.core.common.obfuscated.TransactionState2.TransactionVoided
import io.mpos.core.common.obfuscated.TransactionState2.TransactionVoiding
import io.mpos.feature.BaseFeature
import io.mpos.feature.currentState
import io.mpos.logger.logError
import io.mpos.logger.logWarn
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.utils.exhaustive
import java.math.RoundingMode
import java.util.EnumSet
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.plus

/**
 * The default scope runs on its own single-thread executor and logs any uncaught throwable under
 * the "PaymentFeature" tag. Both id generators default to random UUID strings; passing fixed
 * generators makes the temporary ids predictable.
 */
class PaymentFeature(
    initialState: PaymentState = PaymentState(),
    coroutineScope: CoroutineScope =
        CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher()) + CoroutineExceptionHandler { _, throwable ->
            logError(
                "PaymentFeature",
                "Error happened",
                throwable,
            )
        },
    private val serverGateway: ServerGateway,
    private val terminalGateway: TerminalGateway,
    private val temporaryTerminalIdGenerator: () -> String = { UUID.randomUUID().toString() },
    private val temporaryTransactionIdGenerator: () -> String = { UUID.randomUUID().toString() },
) : BaseFeature<PaymentState, GatewayCommand>(
        initialState = initialState,
        scope = coroutineScope,
        gateways = listOf(serverGateway, terminalGateway),
        tag = "PaymentFeature",
    ) {
    // Every action arrives here and goes to one of three routes: a start-transaction command, an
    // event reported by a gateway, or a server-side transaction state.
    override suspend fun handleAction(action: GatewayCommand) {
        when (action) {
            is StartTransactionCommand -> userStartTransaction(action)
            is GatewayEvent -> handleGatewayEvent(action)
            is TransactionState2 -> handleTransactionState(action)
        }.exhaustive
    }

    // Connection and display events are first checked against the current accessoryId. Card events
    // record or clear activeInterface where needed and then advance the workflow.
    private suspend fun handleGatewayEvent(event: GatewayEvent) {
        when (event) {
            is GatewayEvent.TextDisplayedSuccess -> handleTerminalChange(event)
            is GatewayEvent.Connected -> terminalConnected(event)
            is GatewayEvent.Disconnected -> terminalDisconnected(event)
            Idle -> TODO()
            is MagstripeCardDetected -> workflowTransitionMagstripe()
            is IccCardDetected -> workflowTransitionIcc()
            is GatewayEvent.TransactionEvent.PerformOnlineAuthorization -> workflowTransitionOnlineAuthorization()
            is IccCardInvalid -> workflowTransitionCardInvalid()
            is CardRemoved -> workflowTransitionCardRemoved()
            is GatewayEvent.TransactionEvent.Approved -> workflowTransition(ProcessingState.ActiveState.ActiveDeferred)
        }
    }

    // Registering, Executing, Finalizing and Voiding only rewrite workflowState and
    // inTransactionPhase. Registered, Executed, Finalized and Voided also advance the workflow
    // through workflowTransition.
    private suspend fun handleTransactionState(transactionState: TransactionState2) {
        when (transactionState) {
            is TransactionRegistering -> resetStateOnStart()
            is TransactionRegistered -> postRegisterTransaction(transactionState)
            is TransactionExecuting -> preCardPending()
            is TransactionExecuted -> postCardPending()
            is TransactionFinalizing -> preTransactionStarted()
            is TransactionFinalized -> postTransactionStarted()
            is TransactionVoiding -> preTransactionComplete()
            is TransactionVoided -> postTransactionComplete(transactionState)
        }
    }

    // Recording MAGSTRIPE first means that, if the outcome later reaches PendingCompleted,
    // workflowTransitionRequestCardInterfaces restricts the terminal to the magstripe interface
    // only.
    private suspend fun workflowTransitionMagstripe() {
        updateState {
            copy(activeInterface = ActiveInterface.MAGSTRIPE)
        }
        workflowTransition(ProcessingState.ActiveState.ActiveCompleted)
    }

    // The state returned by updateState is used, so the StartTransaction request carries the same
    // transactionId and accessoryId as the state that now has ICC stored.
    private suspend fun workflowTransitionIcc() {
        val state =
            updateState {
                copy(activeInterface = ActiveInterface.ICC)
            }
        // Unlike the magstripe path, the ICC path immediately restarts the terminal transaction,
        // limited to the chip interface.
        terminalGateway.sendRequest(
            StartTransaction(
                state.transactionId,
                state.accessoryId,
                EnumSet.of(ActiveInterface.ICC),
            ),
        )
        workflowTransition(ProcessingState.ActiveState.ActiveAwaitingInput)
    }

    // Reached when the outcome becomes Voided. A connected terminal is a precondition for
    // registration.
    private suspend fun preRegisterTransaction() {
        if (currentState.connectionState != ConnectionState.CONNECTED) {
            TODO()
        }
        // The fresh client id is stored before the request is sent, so postRegisterTransaction can
        // tell this registration's reply apart from replies to earlier ones.
        val clientTransactionId = temporaryTransactionIdGenerator.invoke()
        val state =
            updateState {
                copy(transactionId = clientTransactionId)
            }
        sendServerTransactionRegistration(state, clientTransactionId)
    }

    private suspend fun postRegisterTransaction(transactionState: TransactionRegistered) {
        // Replies for any other client id are dropped. For example, if a second registration
        // replaced temporary id A with B, a late reply for A leaves the state untouched.
        if (currentState.transactionId != transactionState.clientTransactionId) {
            return
        }
        // The server-assigned transactionId replaces the temporary one, so every later server and
        // terminal request uses the server id.
        updateState {
            copy(
                transactionId = transactionState.transactionId,
                workflowState = WorkflowState.Authorizing,
                inTransactionPhase = isTransactionPhase(WorkflowState.Authorizing),
            )
        }
        workflowTransition(ProcessingState.WaitingState.WaitingForCard)
    }

    // After an invalid chip card, the interface is cleared and a card is marked pending. The
    // terminal is then asked to detect a magstripe card instead.
    private suspend fun workflowTransitionCardInvalid() {
        val state =
            updateState {
                copy(
                    cardPending = true,
                    activeInterface = null,
                )
            }
        terminalGateway.sendRequest(
            GatewayOperation.DetectMagstripe(
                state.transactionId,
                state.accessoryId,
            ),
        )
        // Suspends for 500 ms before ActiveProcessing is applied, so anything that transition
        // sends follows the DetectMagstripe request after that pause.
        delay(500)
        workflowTransition(ProcessingState.ActiveState.ActiveProcessing)
    }

    private suspend fun workflowTransitionOnlineAuthorization() {
        // When the outcome is PendingAwaitingCard, ActiveFailed is applied first. WaitingForTip is
        // applied afterwards in every case.
        if (currentState.transactionStatus.outcome() ==
            TransactionOutcome.PendingOutcome.PendingAwaitingCard
        ) {
            workflowTransition(ProcessingState.ActiveState.ActiveFailed)
        }
        workflowTransition(ProcessingState.WaitingState.WaitingForTip)
    }

    private suspend fun workflowTransitionCardRemoved() {
        // With activeInterface cleared, the next card-interface request offers the terminal every
        // interface again.
        updateState {
            copy(activeInterface = null)
        }
        workflowTransition(ProcessingState.ActiveState.ActiveAborted)
    }

    private suspend fun postCardPending() {
        // isTransactionPhase(Declined) is false, so inTransactionPhase ends false before
        // WaitingForPin is applied.
        updateState {
            copy(
                workflowState = WorkflowState.Declined,
                inTransactionPhase = isTransactionPhase(WorkflowState.Declined),
            )
        }
        workflowTransition(ProcessingState.WaitingState.WaitingForPin)
    }

    private suspend fun preTransactionStarted() {
        updateState {
            copy(
                workflowState = WorkflowState.Failed,
                inTransactionPhase = isTransactionPhase(WorkflowState.Failed),
            )
        }
    }

    // Only workflowState changes in this update, so the warning logs transactionStatus as it stood
    // before WaitingForConfirmation is folded in.
    private suspend fun postTransactionStarted() {
        val state =
            updateState {
                copy(
                    workflowState = WorkflowState.Cancelled,
                    inTransactionPhase = isTransactionPhase(WorkflowState.Cancelled),
                )
            }
        logWarn(tag, "${state.transactionStatus}")
        workflowTransition(ProcessingState.WaitingState.WaitingForConfirmation)
    }

    private suspend fun preCardPending() {
        // Completed maps to true in isTransactionPhase, so inTransactionPhase is true while the
        // transaction executes.
        updateState {
            copy(
                workflowState = WorkflowState.Completed,
                inTransactionPhase = isTransactionPhase(WorkflowState.Completed),
            )
        }
    }

    // false is written directly here, which matches what isTransactionPhase gives for Approved.
    private suspend fun preTransactionComplete() {
        updateState {
            copy(
                workflowState = WorkflowState.Approved,
                inTransactionPhase = false,
            )
        }
    }

    // The void reason is kept inside WorkflowState.Voided. workflowFinished checks for that type
    // and leaves such a state untouched.
    private suspend fun postTransactionComplete(transactionState: TransactionVoided) {
        updateState {
            copy(
                workflowState = WorkflowState.Voided(transactionState.reason),
                inTransactionPhase = false,
            )
        }
        workflowTransition(ProcessingState.WaitingState.WaitingForSignature)
    }

    // Applies the processing state, then reacts to the resulting transaction outcome.
    private suspend fun workflowTransition(processingState: ProcessingState) {
        // updateState returns the new state, so the outcome below comes from the status that
        // already includes processingState rather than from an older snapshot.
        val state =
            updateState {
                copy(transactionStatus = transactionStatus.withProcessingState(processingState))
            }
        // Most branches end the chain after one display or request. Approved recurses with Idle,
        // and PendingCompleted recurses through workflowTransitionRequestCardInterfaces with
        // ActiveRetrying, so a chain stops only at an outcome whose branch makes no further
        // transition.
        when (val outcome = state.transactionStatus.outcome()) {
            PendingOutcome.PendingAwaitingCard -> Unit
            PendingOutcome.PendingRetry ->
                dispatchAction(DisplayRequest.TerminalText.TRANSACTION_APPROVED)
            PendingOutcome.PendingStarted ->
                dispatchAction(DisplayRequest.TerminalText.REGISTERING_TRANSACTION)
            PendingOutcome.PendingCancelled ->
                dispatchAction(DisplayRequest.TerminalText.TRANSACTION_ABORTING)
            // An authorised pending outcome tells the terminal that online authorisation was
            // approved, using the current transactionId and accessoryId.
            PendingOutcome.PendingAuthorized -> sendTerminalRequest()
            VoidableOutcome.VoidPending -> sendServerTransactionStop()
            // A Voided outcome does not end the flow; it starts a new server registration with a
            // new client transaction id.
            VoidableOutcome.Voided -> preRegisterTransaction()
            VoidableOutcome.VoidRejected ->
                sendServerTransactionStart()
            Approved -> workflowTransition(ProcessingState.Idle)
            PendingOutcome.PendingDeferred ->
                dispatchAction(DisplayRequest.TerminalText.REMOVE_CARD)
            PendingOutcome.PendingSuspended -> TODO()
            is VoidableOutcome.VoidWithReason -> sendTransactionStatusDetails(outcome.reason)
            Declined ->
                workflowFinished()
            PendingOutcome.PendingTimeout ->
                dispatchAction(DisplayRequest.TerminalText.MAGSTRIPE_SWIPE)
            PendingOutcome.PendingCompleted -> workflowTransitionRequestCardInterfaces()
            PendingOutcome.PendingVoided -> Unit
        }.exhaustive
    }

    // The transaction parameters, provider mode and merchant id are stored in both the connected
    // and disconnected cases, because later server requests read them from the state.
    private suspend fun userStartTransaction(startTransactionCommand: StartTransactionCommand) {
        when (currentState.connectionState) {
            ConnectionState.CONNECTING -> TODO()
            ConnectionState.CONNECTED -> {
                updateState {
                    copy(
                        transactionParameters = startTransactionCommand.transactionParameters,
                        providerMode = startTransactionCommand.providerMode,
                        merchantId = startTransactionCommand.merchantId,
                    )
                }
                workflowTransition(ProcessingState.Idle)
            }
            ConnectionState.DISCONNECTING -> TODO()
            // When disconnected, the Idle transition is deferred. terminalConnected performs it
            // once a Connected event carrying this temporary id arrives.
            ConnectionState.DISCONNECTED -> {
                val terminalId = temporaryTerminalIdGenerator()
                updateState {
                    copy(
                        accessoryId = terminalId,
                        connectionState = ConnectionState.CONNECTING,
                        transactionParameters = startTransactionCommand.transactionParameters,
                        providerMode = startTransactionCommand.providerMode,
                        merchantId = startTransactionCommand.merchantId,
                    )
                }
                // The temporary terminal id goes out with the connect request; terminalConnected
                // later compares the reply's clientSideAccessoryId against it.
                terminalGateway.sendRequest(GatewayOperation.ConnectToAccessory(terminalId, startTransactionCommand.accessoryParameters))
            }
        }
    }

    // Reading currentState once into a local gives all four request fields from one snapshot. This
    // FinalizeTransaction2 request is sent on the VoidPending outcome.
    private fun sendServerTransactionStop() {
        val currentState = currentState
        serverGateway.sendRequest(
            FinalizeTransaction2(
                currentState.merchantId,
                currentState.providerMode,
                currentState.accessoryId,
                currentState.transactionId,
            ),
        )
    }

    // Sent on the VoidRejected outcome, with the same four fields as the finalize request.
    private fun sendServerTransactionStart() {
        val currentState = currentState
        serverGateway.sendRequest(
            ExecuteTransaction(
                currentState.merchantId,
                currentState.providerMode,
                currentState.accessoryId,
                currentState.transactionId,
            ),
        )
    }

    private fun sendServerTransactionRegistration(
        currentState: PaymentState,
        transactionId: String,
    ) {
        // userStartTransaction must already have stored transactionParameters. If it has not, the
        // !! throws a NullPointerException before anything is sent.
        val transactionParameters = currentState.transactionParameters!!

        // The amount is rounded to two decimals with HALF_UP: 12.345 becomes "12.35", 0.125
        // becomes "0.13" and 10 becomes "10.00".
        val amount = transactionParameters.amount.setScale(2, RoundingMode.HALF_UP).toString()
        val currency = transactionParameters.currency.toString()
        val subject = transactionParameters.subject
        serverGateway.sendRequest(
            RegisterTransaction2(
                currentState.merchantId,
                currentState.providerMode,
                currentState.accessoryId,
                transactionId,
                amount,
                transactionParameters.isAutoCapture,
                currency,
                subject,
            ),
        )
    }

    // Reached on the Declined outcome. The snapshot is taken before the update, so the disconnect
    // request uses the accessoryId as it was.
    private suspend fun workflowFinished() {
        val state = currentState
        // A Voided workflowState is kept so its reason survives. Any other state moves to
        // DISCONNECTING and Pending, with inTransactionPhase false.
        if (state.workflowState !is WorkflowState.Voided) {
            updateState {
                copy(
                    connectionState = ConnectionState.DISCONNECTING,
                    workflowState = WorkflowState.Pending,
                    inTransactionPhase = isTransactionPhase(WorkflowState.Pending),
                )
            }
        }
        // The disconnect request is sent whether or not the state was rewritten.
        terminalGateway.sendRequest(GatewayOperation.DisconnectFromAccessory(state.accessoryId))
    }

    private suspend fun terminalConnected(accessoryConnectedEvent: GatewayEvent.Connected) {
        // Connected events are matched on the temporary client-side id, so a connect reply for a
        // different attempt is ignored.
        if (currentState.accessoryId != accessoryConnectedEvent.clientSideAccessoryId) {
            return
        }
        // The terminal's real accessoryId replaces the temporary one. Disconnected and
        // TextDisplayedSuccess events are compared against this new id.
        updateState {
            copy(
                accessoryId = accessoryConnectedEvent.accessoryId,
                connectionState = ConnectionState.CONNECTED,
            )
        }
        workflowTransition(ProcessingState.Idle)
    }

    private suspend fun terminalDisconnected(accessoryDisconnectedEvent: GatewayEvent.Disconnected) {
        // Unlike the connect case, disconnect events are matched on the real accessoryId.
        if (currentState.accessoryId != accessoryDisconnectedEvent.accessoryId) {
            return
        }
        // Setting accessoryId to "EMPTY" means later events still carrying the old id no longer
        // match, so they are ignored.
        updateState {
            copy(
                accessoryId = "EMPTY",
                connectionState = ConnectionState.DISCONNECTED,
            )
        }
        workflowTransition(ProcessingState.ActiveState.ActiveTimedOut)
    }

    private suspend fun handleTerminalChange(displayTextEvent: GatewayEvent.TextDisplayedSuccess) {
        // A display confirmation counts only if it comes from the current accessory; it then
        // advances the workflow with ActiveGranted.
        if (currentState.accessoryId != displayTextEvent.accessoryId) {
            return
        }
        workflowTransition(ProcessingState.ActiveState.ActiveGranted)
    }

    private fun dispatchAction(displayText: DisplayRequest.TerminalText) {
        val currentState = currentState
        // Text is shown only on a connected terminal, because the request needs its current
        // accessoryId.
        if (currentState.connectionState == ConnectionState.CONNECTED) {
            // GENERIC_ERROR is the only text shown for LONG. The approval and swipe prompts are
            // SHORT, and the rest use DEFAULT.
            val displayDuration =
                when (displayText) {
                    DisplayRequest.TerminalText.REGISTERING_TRANSACTION -> DisplayRequest.DisplayDuration.DEFAULT
                    DisplayRequest.TerminalText.TRANSACTION_APPROVED -> DisplayRequest.DisplayDuration.SHORT
                    DisplayRequest.TerminalText.TRANSACTION_ABORTING -> DisplayRequest.DisplayDuration.DEFAULT
                    DisplayRequest.TerminalText.REMOVE_CARD -> DisplayRequest.DisplayDuration.DEFAULT
                    DisplayRequest.TerminalText.MAGSTRIPE_SWIPE -> DisplayRequest.DisplayDuration.SHORT
                    DisplayRequest.TerminalText.GENERIC_ERROR -> DisplayRequest.DisplayDuration.LONG
                }
            terminalGateway.sendRequest(
                DisplayRequest(
                    currentState.accessoryId,
                    displayText,
                    displayDuration,
                ),
            )
        } else {
            TODO()
        }
    }

    private fun sendTransactionStatusDetails(reason: TransactionStatusDetailsCodes) {
        // Sends a VoidTransaction2 request for the current transaction, carrying the reason taken
        // from the VoidWithReason outcome.
        val currentState = currentState
        serverGateway.sendRequest(
            VoidTransaction2(
                currentState.merchantId,
                currentState.providerMode,
                currentState.accessoryId,
                currentState.transactionId,
                reason,
            ),
        )
    }

    private fun sendTerminalRequest() {
        val currentState = currentState
        terminalGateway.sendRequest(
            OnlineAuthorisationApproved(
                currentState.transactionId,
                currentState.accessoryId,
            ),
        )
    }

    // Runs on TransactionRegistering. Processing maps to true in isTransactionPhase, so
    // inTransactionPhase becomes true as registration begins.
    private suspend fun resetStateOnStart() {
        updateState {
            copy(
                workflowState = WorkflowState.Processing,
                inTransactionPhase = isTransactionPhase(WorkflowState.Processing),
            )
        }
    }

    private suspend fun workflowTransitionRequestCardInterfaces() {
        val currentState = currentState
        // The when covers null and every constant with no else branch. With nothing chosen, the
        // terminal is offered MAGSTRIPE, ICC and NFC; otherwise it is offered only the recorded
        // interface.
        val activeInterface =
            when (currentState.activeInterface) {
                null -> EnumSet.allOf(ActiveInterface::class.java)
                ActiveInterface.MAGSTRIPE -> EnumSet.of(ActiveInterface.MAGSTRIPE)
                ActiveInterface.ICC -> EnumSet.of(ActiveInterface.ICC)
                ActiveInterface.NFC -> EnumSet.of(ActiveInterface.NFC)
            }
        terminalGateway.sendRequest(
            StartTransaction(
                currentState.transactionId,
                currentState.accessoryId,
                activeInterface,
            ),
        )
        // ActiveRetrying is applied after the request, and its outcome may trigger a further
        // transition.
        workflowTransition(ProcessingState.ActiveState.ActiveRetrying)
    }

    // Keeps inTransactionPhase consistent with workflowState. Idle, Authorizing, Processing and
    // Completed count as in-transaction; every other state, including Voided with any reason, does
    // not.
    private fun isTransactionPhase(workflowState: WorkflowState): Boolean =
        when (workflowState) {
            WorkflowState.Idle -> true
            WorkflowState.Failed -> false
            WorkflowState.Authorizing -> true
            WorkflowState.Processing -> true
            WorkflowState.Completed -> true
            WorkflowState.Declined -> false
            WorkflowState.Approved -> false
            WorkflowState.Pending -> false
            WorkflowState.Cancelled -> false
            is WorkflowState.Voided -> false
        }
}
