package io.mpos.core.common.obfuscated

interface ProcessStateUpdater {
    suspend fun reportPrintEvent(transactionId: String, successful: Boolean)
}
