/*
 * Print commands form a closed hierarchy: a command that belongs to no process, and commands tied
 * to a process id that print a layout, print a transaction receipt or abort.
 */
package io.mpos.core.common.obfuscated

sealed class PrintCommand {
    sealed class NoProcessCommand : PrintCommand() {
        object NoProcessState : PrintCommand()
    }

    /**
     * Each subclass overrides processId, so the base class and data-class equality both use the
     * same id.
     */
    sealed class ProcessCommand(open val processId: String) : PrintCommand() {
        data class PrintReceiptLayoutCommand(override val processId: String) : ProcessCommand(processId)
        data class PrintTransactionReceiptCommand(
            val transactionId: String,
            override val processId: String,
            val receiptType: ReceiptType,
            val isDuplicate: Boolean,
        ) : ProcessCommand(processId)

        data class AbortCommand(override val processId: String) : ProcessCommand(processId)
    }
}
