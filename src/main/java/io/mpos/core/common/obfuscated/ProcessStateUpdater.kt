package io.mpos.core.common.obfuscated

interface ProcessStateUpdater {
    /**
     * The processId is nullable to match PrintingProcessState.processId, which defaults to null.
     */
    suspend fun updateAbortable(processId: String?, isAbortable: Boolean)
}
