package io.mpos.shared.processors.payworks.services.response

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendErrorDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDTO
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.Currency
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import java.util.TimeZone

/**
 * Turns the backend's DTOs into the SDK's model objects. Strings the SDK has no constant for become
 * the UNKNOWN constant of the enum (or the enum's default) instead of failing.
 */
class DTOConversionHelper {

    /**
     * A backend error becomes SERVER_ERROR, carrying the developer description (or, without one,
     * the description) as its info.
     */
    fun createMposError(backendError: BackendErrorDTO?): MposError {
        val error = backendError?.error
        return DefaultMposError(ErrorType.SERVER_ERROR, error?.errorDeveloperDescription ?: error?.errorDescription)
    }

    /**
     * Scheme, source, masked account and track 2 and the ICC cryptogram data (hex-encoded TLV) are
     * taken over; the details are marked with the given workflow.
     */
    fun createPaymentDetailsFromDTO(dto: BackendPaymentDetailsDTO?, workflowType: TransactionWorkflowType): PaymentDetails {
        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.workflowType = workflowType
        if (dto == null) return paymentDetails
        paymentDetails.scheme = enumOrNull<PaymentDetailsScheme>(dto.scheme) ?: PaymentDetailsScheme.UNKNOWN
        paymentDetails.source = enumOrNull<PaymentDetailsSource>(dto.source) ?: PaymentDetailsSource.UNKNOWN
        val iccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        iccWrapper.iccInformation = IccInformation().apply {
            maskedAccountNumber = dto.maskedAccount
            maskedTrack2 = dto.maskedTrack2
        }
        dto.iccData?.let { iccData ->
            iccData.arqc.toTlvObjects()?.let { iccWrapper.dataArqc = it }
            iccData.arpc.toTlvObjects()?.let { iccWrapper.dataArpc = it }
            iccData.aac.toTlvObjects()?.let { iccWrapper.dataAac = it }
            iccData.tc.toTlvObjects()?.let { iccWrapper.dataTc = it }
        }
        return paymentDetails
    }

    /**
     * The transaction's own fields, its status details code, payment details and any previous
     * transaction (converted the same way) are taken over.
     */
    fun createTransactionFromBackendTransactionDTO(backendTransaction: BackendTransactionDTO?): Transaction {
        val dto = requireNotNull(backendTransaction) { "The backend response carries no transaction" }
        val transaction = DefaultTransaction(
            dto.amount,
            enumOrNull<Currency>(dto.currency) ?: Currency.UNKNOWN,
            enumOrNull<TransactionType>(dto.type) ?: TransactionType.UNKNOWN
        )
        val workflow = enumOrNull<TransactionWorkflowType>(dto.workflow) ?: TransactionWorkflowType.POS
        transaction.identifier = dto.identifier
        transaction.groupIdentifier = dto.groupIdentifier
        transaction.customIdentifier = dto.customIdentifier
        transaction.subject = dto.subject
        transaction.statementDescriptor = dto.statementDescriptor
        transaction.referencedTransactionIdentifier = dto.referencedTransactionIdentifier
        transaction.isCaptured = dto.captured
        transaction.workflow = workflow
        enumOrNull<TransactionMode>(dto.mode)?.let { transaction.mode = it }
        enumOrNull<TransactionStatus>(dto.status)?.let { transaction.status = it }
        enumOrNull<TransactionStatusDetailsCodes>(dto.statusDetails?.code)?.let { transaction.statusDetails.code = it }
        dto.created?.let { created ->
            val timeZone = dto.localTimeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
            transaction.setCreatedTimestamp(created.time, timeZone)
        }
        dto.paymentDetails?.let { transaction.paymentDetails = createPaymentDetailsFromDTO(it, workflow) }
        dto.previousTransaction?.let {
            transaction.setPreviousTransaction(createTransactionFromBackendTransactionDTO(it) as DefaultTransaction)
        }
        return transaction
    }

    private fun String?.toTlvObjects(): Array<TlvObject>? =
        this?.takeIf { it.isNotEmpty() }?.let { TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(it)) }

    private inline fun <reified E : Enum<E>> enumOrNull(value: String?): E? =
        value?.let { name -> enumValues<E>().firstOrNull { it.name.equals(name, ignoreCase = true) } }
}
