/*
 * Builds the fixed log text for a successful transaction lookup; the text does not depend on the
 * transaction.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

internal object LookupSuccessMessage {
    fun successMessage(transaction: Transaction): String {
        return "lookup transaction successful, continuing with successful flow"
    }
}
