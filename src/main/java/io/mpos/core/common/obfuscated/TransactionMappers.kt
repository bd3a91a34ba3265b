/*
 * Converts internal payment objects into the SDK's public transaction types. createProcessDetails
 * runs a PaymentState's workflowState through two parallel mappers: one gives the coarse
 * TransactionProcessDetailsState and the other the finer TransactionProcessDetailsStateDetails. It
 * builds a TransactionProcessDetailsImpl with no information lines, no error and a contactless
 * indicator fixed to DISABLED. createTransaction turns a TransactionRequest's amount and currency
 * strings into a CHARGE DefaultTransaction. The object keeps no state between calls.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.PaymentState.WorkflowState
import io.mpos.paymentdetails.ContactlessIndicatorState
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactionprovider.TransactionInformation
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessDetailsState
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.math.BigDecimal

internal object TransactionMappers {

    fun createProcessDetails(paymentState: PaymentState): TransactionProcessDetails {
        // isAbortable is copied from inTransactionPhase, so whether the process can be aborted
        // follows the payment phase and not the mapped state.
        return TransactionProcessDetailsImpl(
            /* state = */ mapProcessDetailsState(paymentState.workflowState),
            /* stateDetails = */ mapProcessDetailsStateDetails(paymentState.workflowState),
            /* information = */ arrayOf(),
            /* error = */ null,
            /* transactionInformation = */ TransactionInformation {
                // This lambda returns the constant DISABLED indicator whatever the payment state
                // is.
                getDefaultContactlessIndicatorState()
            },
            /* isAbortable = */ paymentState.inTransactionPhase
        )
    }

    /**
     * Every request becomes a CHARGE, and id and subject are not carried over. BigDecimal parses
     * the amount string as given, so "12.50" keeps a scale of 2, and it throws
     * NumberFormatException on non-numeric text. Currency.valueOf looks the currency up by its
     * exact constant name.
     */
    fun createTransaction(transactionRequest: TransactionRequest): DefaultTransaction {
        return DefaultTransaction(
            BigDecimal(transactionRequest.amount),
            Currency.valueOf(transactionRequest.currency),
            TransactionType.CHARGE
        )
    }

    private fun getDefaultContactlessIndicatorState(): ContactlessIndicatorState {
        return ContactlessIndicatorState.DISABLED
    }

    /**
     * Branches are checked top to bottom. Object states are compared by equality, and Voided, the
     * only state that carries a reason, is matched by type. The six states from Authorizing to
     * Approved all collapse into PROCESSING.
     */
    private fun mapProcessDetailsState(workflowState: WorkflowState): TransactionProcessDetailsState {
        return when {
            workflowState == WorkflowState.Idle -> TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY
            workflowState == WorkflowState.Processing -> TransactionProcessDetailsState.INITIALIZING_TRANSACTION
            workflowState == WorkflowState.Authorizing ||
                workflowState == WorkflowState.Completed ||
                workflowState == WorkflowState.Declined ||
                workflowState == WorkflowState.Failed ||
                workflowState == WorkflowState.Cancelled ||
                workflowState == WorkflowState.Approved -> TransactionProcessDetailsState.PROCESSING
            workflowState == WorkflowState.Pending -> TransactionProcessDetailsState.APPROVED
            // A Voided state is split by its reason. The six ABORTED_ timeout, merchant and
            // shopper codes give ABORTED; for example, ABORTED_SHOPPER_REMOVED_CARD becomes
            // ABORTED. Any other reason gives FAILED.
            workflowState is WorkflowState.Voided -> when (workflowState.reason) {
                TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED -> TransactionProcessDetailsState.ABORTED
                else -> TransactionProcessDetailsState.FAILED
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Mirrors mapProcessDetailsState, with the same branch order and the same split of Voided by
     * reason. The one difference is that Authorizing maps to INITIALIZED here, while the coarse
     * mapper groups it with PROCESSING. Keep the two mappers in step when adding states.
     */
    private fun mapProcessDetailsStateDetails(workflowState: WorkflowState): TransactionProcessDetailsStateDetails {
        return when {
            workflowState == WorkflowState.Idle -> TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY
            workflowState == WorkflowState.Processing -> TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING
            workflowState == WorkflowState.Authorizing -> TransactionProcessDetailsStateDetails.INITIALIZED
            workflowState == WorkflowState.Completed ||
                workflowState == WorkflowState.Declined ||
                workflowState == WorkflowState.Failed ||
                workflowState == WorkflowState.Cancelled ||
                workflowState == WorkflowState.Approved -> TransactionProcessDetailsStateDetails.PROCESSING
            workflowState == WorkflowState.Pending -> TransactionProcessDetailsStateDetails.APPROVED
            workflowState is WorkflowState.Voided -> when (workflowState.reason) {
                TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD,
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED -> TransactionProcessDetailsStateDetails.ABORTED
                else -> TransactionProcessDetailsStateDetails.FAILED
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
