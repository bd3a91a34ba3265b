package io.mpos.shared.processors

import io.mpos.core.common.obfuscated.TransactionResultListener
import io.mpos.core.common.obfuscated.TransactionStatusListener
import io.mpos.core.common.obfuscated.VoidTransactionCallback
import io.mpos.transactions.Transaction
import java.util.Locale

/**
 * The backend steps a card payment goes through once registered, for the online and the offline
 * processor alike. Each result arrives once, through the given listener.
 */
interface TransactionProcessor {

    fun executeTransaction(transaction: Transaction, locale: Locale, transactionResultListener: TransactionResultListener)

    fun finalizeTransaction(transaction: Transaction, locale: Locale, statusListener: TransactionStatusListener)

    fun voidTransaction(transaction: Transaction, locale: Locale, voidCallback: VoidTransactionCallback)
}
