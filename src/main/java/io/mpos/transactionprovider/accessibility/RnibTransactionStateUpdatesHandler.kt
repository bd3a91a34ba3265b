/*
 * Turns transaction progress into spoken feedback through speaker. Each update is compared with
 * the last seen state and status, and an unchanged pair is ignored. A changed pair is recorded,
 * and then it is acted on only while stateHolder.enabled is true. Prompt states stop speech, card
 * removal is announced, and an ended transaction first calls rnibTextToSpeechDisabler.disable()
 * and then reads an outcome chosen from its status.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

open class RnibTransactionStateUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val rnibTextToSpeechDisabler: RnibTextToSpeechDisabler,
    private val stateHolder: RnibTextToSpeechStateHolder
) {

    /**
     * The last seen state and status both start null, so a first update is handled unless its
     * state and status are also null.
     */
    private var transactionState: TransactionState? = null
    private var transactionStatus: TransactionStatus? = null
    /**
     * The latest transaction whose state or status pair differed from the previous one; a repeated
     * pair leaves it unchanged.
     */
    var transaction: Transaction? = null

    open fun transactionStateChanged(transaction: Transaction) {
        // If ENDED/APPROVED arrives twice, the second call returns here, so the outcome is read
        // only once.
        if (isTransactionStateTheSame(transaction)) {
            return
        }
        // This is recorded before the enabled check, so a pair seen while disabled counts as
        // handled and is not spoken if it is sent again after enabling.
        this.transaction = transaction
        transactionState = transaction.state
        transactionStatus = transaction.status

        if (!stateHolder.enabled) {
            return
        }
        // Each waiting-for-input state only silences ongoing speech; states not listed here cause
        // no speech action.
        when (transaction.state) {
            TransactionState.AWAITING_EXECUTION,
            TransactionState.AWAITING_CARD_IDENTIFICATION,
            TransactionState.AWAITING_CARD_DATA_INPUT,
            TransactionState.AWAITING_ADDRESS_INPUT,
            TransactionState.AWAITING_APPLICATION_SELECTION,
            TransactionState.AWAITING_CREDIT_DEBIT_SELECTION,
            TransactionState.AWAITING_SIGNATURE,
            TransactionState.AWAITING_IDENTIFICATION,
            TransactionState.AWAITING_DCC_SELECTION -> {
                speaker.stopSpeaking()
            }
            TransactionState.AWAITING_CARD_REMOVAL -> {
                speaker.readRemoveCard()
            }
            TransactionState.ENDED -> {
                rnibTextToSpeechDisabler.disable()
                when (transaction.status) {
                    TransactionStatus.ACCEPTED -> speaker.readTransactionAccepted()
                    TransactionStatus.APPROVED -> speaker.readTransactionApproved()
                    TransactionStatus.DECLINED -> speaker.readTransactionDecline()
                    TransactionStatus.ERROR -> speaker.readTransactionFailed()
                    TransactionStatus.ABORTED -> onTransactionAborted(transaction)
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * A shopper-initiated abort is read as canceled; every other abort code gets the same failure
     * message as ERROR.
     */
    private fun onTransactionAborted(transaction: Transaction) {
        val abortedByShopper = transaction.statusDetails.code == TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
        if (abortedByShopper) {
            speaker.readTransactionCanceled()
            return
        }
        speaker.readTransactionFailed()
    }

    /**
     * Both values must match, so a status change within the same state still counts as a new
     * update.
     */
    private fun isTransactionStateTheSame(transaction: Transaction): Boolean {
        return (transactionStatus == transaction.status
                && transactionState == transaction.state)
    }

    companion object {
        const val TAG = "RnibTransactionStateUpdatesHandler"
    }

}
