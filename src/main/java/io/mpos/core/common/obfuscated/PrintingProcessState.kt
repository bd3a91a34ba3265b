/*
 * An immutable snapshot of the printing process; its defaults describe an idle state with no
 * process, not abortable, not busy and an empty queue.
 */
package io.mpos.core.common.obfuscated

data class PrintingProcessState(
    val processId: String? = null,
    val isAbortable: Boolean = false,
    val isBusy: Boolean = false,
    val status: PrintingStatus = PrintingStatus.IdleStatus,
    val queue: List<PrintCommand.ProcessCommand> = emptyList(),
) {
    /**
     * Same fields as the generated form, but prefixed "State".
     */
    override fun toString(): String {
        return "State(processId=$processId, isAbortable=$isAbortable, isBusy=$isBusy, status=$status, queue=$queue)"
    }
}
