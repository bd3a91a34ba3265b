/*
 * Converts SDK transactions into the DTOs used to store them offline and to submit them in a
 * batch. Both public methods build their DTOs from the same three private helpers, so a stored
 * transaction and a submitted one carry the same identifier, creation time string, parameters and
 * status code. The shared DateFormat is locked around each use because java.text.DateFormat
 * instances keep mutable parsing state and are not thread-safe.
 */
package io.mpos.shared.offline

import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionRequestDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineTransactionDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendTransactionParametersDTO
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import java.text.DateFormat
import java.util.Date

/**
 * Turns an offline transaction into the DTO it is stored as, and a batch of them into the request
 * that submits them. The creation time is written with the given ISO 8601 format.
 */
class TransactionToOfflineTransactionDtoConverter(
    private val dtoConversionHelper: DTOConversionHelper,
    private val iso8601DateFormat: DateFormat,
) {

    /**
     * The stored DTO takes the identifier as it stands; statusDetails is null when the transaction
     * has no status code.
     */
    fun createLocalOfflineTransactionDTO(transaction: DefaultTransaction): LocalOfflineTransactionDTO =
        LocalOfflineTransactionDTO(
            identifier = transaction.identifier,
            created = formatCreated(transaction),
            parameters = createParameters(transaction),
            statusDetails = createStatusDetails(transaction),
        )

    /**
     * Each transaction is cast to DefaultTransaction, so any other Transaction implementation
     * throws ClassCastException and no request is built. An empty list gives a request with an
     * empty transactions list.
     */
    fun createBatchSubmissionRequestDTO(batchIdentifier: String?, transactions: List<Transaction>): BackendBatchSubmissionRequestDTO =
        BackendBatchSubmissionRequestDTO(
            identifier = batchIdentifier,
            transactions = transactions.map { it as DefaultTransaction }.map {
                // Built from the same helpers as the stored DTO, so a transaction is submitted
                // with the same fields it was stored with.
                BackendOfflineTransactionDTO(
                    identifier = it.identifier,
                    created = formatCreated(it),
                    parameters = createParameters(it),
                    statusDetails = createStatusDetails(it),
                )
            },
        )

    /**
     * createdTimestamp is read as epoch milliseconds. The time zone of the output is whatever the
     * injected format carries.
     */
    private fun formatCreated(transaction: DefaultTransaction): String =
        synchronized(iso8601DateFormat) { iso8601DateFormat.format(Date(transaction.createdTimestamp)) }

    /**
     * Currency and type are written by enum name. The reverse converter matches these names
     * ignoring case and turns unknown ones into UNKNOWN, so the names survive a round trip.
     */
    private fun createParameters(transaction: DefaultTransaction) =
        BackendTransactionParametersDTO(
            amount = transaction.amount,
            currency = transaction.currency?.name,
            type = transaction.type?.name,
            customIdentifier = transaction.customIdentifier,
            subject = transaction.subject,
            statementDescriptor = transaction.statementDescriptor,
        )

    /**
     * Null when the transaction has no status details or they have no code, rather than a DTO with
     * an empty code.
     */
    private fun createStatusDetails(transaction: DefaultTransaction) =
        transaction.statusDetails?.code?.let { BackendStatusDetailsDTO(code = it.name) }
}
