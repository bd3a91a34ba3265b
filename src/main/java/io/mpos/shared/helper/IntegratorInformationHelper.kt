package io.mpos.shared.helper

import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionVerificationResults
import io.mpos.transactions.TransactionWorkflowType
import java.util.Locale

/**
 * Builds the status text shown to the integrator for a transaction, from its status details code
 * and type, e.g. "Charge: declined card or terminal declined", and from the step the transaction is
 * in, when given, as a second line, e.g. "awaiting card".
 */
class IntegratorInformationHelper {

    fun getInformation(
        statusDetailsCode: TransactionStatusDetailsCodes?,
        locale: Locale?,
        transactionType: TransactionType?,
        workflowType: TransactionWorkflowType?,
        verificationResults: TransactionVerificationResults?,
        state: TransactionState?,
    ): String {
        val textLocale = locale ?: Locale.getDefault()
        val status = statusDetailsCode?.name?.lowercase(textLocale)?.replace('_', ' ') ?: return ""
        val type = transactionType?.name?.lowercase(textLocale)?.replace('_', ' ')
            ?.replaceFirstChar { it.titlecase(textLocale) }
        val text = if (type == null) status else "$type: $status"
        return if (state == null) text else text + "\n" + state.name.lowercase(textLocale).replace('_', ' ')
    }
}
