package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.parameters.TransactionParameters

/**
 * Each default is evaluated per construction, so every PaymentState built without a
 * transactionStatus gets its own TransactionWorkflows.createDefaultWorkflow() result, while copy()
 * carries the existing graph over. Text ids default to the "EMPTY" marker rather than null, and
 * inTransactionPhase starts true.
 */
data class PaymentState(
    val accessoryId: String = "EMPTY",
    val connectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val transactionId: String = "EMPTY",
    val transactionParameters: TransactionParameters? = null,
    val providerMode: ProviderMode = ProviderMode.UNKNOWN,
    val merchantId: String = "EMPTY",
    val cardPending: Boolean = false,
    val workflowState: WorkflowState = WorkflowState.Idle,
    val inTransactionPhase: Boolean = true,
    val activeInterface: AbstractCardProcessingModule.ActiveInterface? = null,
    val transactionStatus: TransactionWorkflow = TransactionWorkflows.createDefaultWorkflow()
) {
    /**
     * All states except Voided are singletons and match by identity; Voided matches by its reason
     * code, so two Voided values with different codes are unequal.
     */
    sealed class WorkflowState {
        object Idle: WorkflowState()
        object Processing: WorkflowState()
        object Authorizing: WorkflowState()
        object Approved: WorkflowState()
        object Declined: WorkflowState()
        object Failed: WorkflowState()
        object Pending: WorkflowState()
        object Completed: WorkflowState()
        data class Voided(val reason: TransactionStatusDetailsCodes): WorkflowState()
        object Cancelled: WorkflowState()
    }

    enum class ConnectionState {
        CONNECTED,
        CONNECTING,
        DISCONNECTING,
        DISCONNECTED
    }
}
