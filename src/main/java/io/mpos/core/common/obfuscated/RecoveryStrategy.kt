package io.mpos.core.common.obfuscated

import io.mpos.shared.processors.OnlineTransactionProcessor
import java.util.Locale

/**
 * Recovers a transaction whose request failed by asking the online processor for its current
 * state at the backend.
 */
class RecoveryStrategy(private val processor: OnlineTransactionProcessor) {

    fun lookup(identifier: String, locale: Locale, callback: TransactionCallback) {
        processor.lookupTransaction(identifier, locale, callback)
    }
}
