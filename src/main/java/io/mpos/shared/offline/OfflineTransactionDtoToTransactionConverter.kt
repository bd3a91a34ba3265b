package io.mpos.shared.offline

import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Currency
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.text.DateFormat
import java.util.TimeZone

/**
 * Turns a stored offline transaction DTO back into a transaction. Names the SDK has no constant
 * for become UNKNOWN; the creation time is read with the given ISO 8601 format.
 */
class OfflineTransactionDtoToTransactionConverter(
    private val dtoConversionHelper: DTOConversionHelper,
    private val iso8601DateFormat: DateFormat,
) {

    /**
     * The status details are only read when includeDetails is set.
     */
    fun createTransaction(dto: LocalOfflineTransactionDTO, includeDetails: Boolean): Transaction {
        val parameters = dto.parameters
        val transaction = DefaultTransaction(
            parameters?.amount,
            enumOrNull<Currency>(parameters?.currency) ?: Currency.UNKNOWN,
            enumOrNull<TransactionType>(parameters?.type) ?: TransactionType.UNKNOWN,
        )
        transaction.identifier = dto.identifier
        transaction.customIdentifier = parameters?.customIdentifier
        transaction.subject = parameters?.subject
        transaction.statementDescriptor = parameters?.statementDescriptor
        dto.created?.let {
            val created = synchronized(iso8601DateFormat) { iso8601DateFormat.parse(it) }
            transaction.setCreatedTimestamp(created.time, TimeZone.getDefault())
        }
        if (includeDetails) {
            enumOrNull<TransactionStatusDetailsCodes>(dto.statusDetails?.code)?.let { transaction.statusDetails.code = it }
        }
        return transaction
    }

    private inline fun <reified E : Enum<E>> enumOrNull(value: String?): E? =
        value?.let { name -> enumValues<E>().firstOrNull { it.name.equals(name, ignoreCase = true) } }
}
