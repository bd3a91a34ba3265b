package io.mpos.core.common.obfuscated

interface ProcessStateUpdater {
    /**
     * Records that printing the receipt of the given process succeeded or failed.
     */
    suspend fun reportPrintEvent(transactionId: String, successful: Boolean)
}
