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
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO
import io.mpos.core.common.obfuscated.AidConstraints
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.provider.WhitelistAccessory
import java.util.EnumSet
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

    /**
     * Sources and schemes the SDK has no constant for are dropped; unknown features and behaviors
     * become UNKNOWN.
     */
    fun createProcessingOptionsFromProcessingOptionsDTO(dto: BackendProcessingOptionsDTO?): ProcessingOptionsContainer {
        if (dto == null) return ProcessingOptionsContainer()
        fun options(entries: Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>?) =
            entries.orEmpty().mapNotNull { (source, o) ->
                enumOrNull<PaymentDetailsSource>(source)?.let {
                    it to ProcessingOptions(
                        enumOrNull<ProcessingOptions.Status>(o.status) ?: ProcessingOptions.Status.UNKNOWN,
                        enumOrNull<ProcessingOptions.Status>(o.fallback?.status) ?: ProcessingOptions.Status.UNKNOWN,
                        o.fallback?.requiredRetries ?: 0,
                        enumOrNull<ProcessingOptions.CVM>(o.cvm) ?: ProcessingOptions.CVM.UNKNOWN,
                        o.noCvmLimit ?: java.math.BigDecimal.ZERO,
                        o.isCoBrandingSupported ?: false
                    )
                }
            }.toMap()
        fun entries(list: List<BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto>?) =
            list.orEmpty().mapNotNull { e -> e.aid?.let { AidConstraints.Entry(it, e.priority) } }
        return ProcessingOptionsContainer(
            options(dto.defaults),
            dto.schemes.orEmpty().mapNotNull { (scheme, o) -> enumOrNull<PaymentDetailsScheme>(scheme)?.let { it to options(o) } }.toMap(),
            dto.features.orEmpty().mapTo(EnumSet.noneOf(ProcessingOptions.Feature::class.java)) {
                enumOrNull<ProcessingOptions.Feature>(it) ?: ProcessingOptions.Feature.UNKNOWN
            },
            dto.behavior.orEmpty().mapTo(EnumSet.noneOf(ProcessingOptions.Behavior::class.java)) {
                enumOrNull<ProcessingOptions.Behavior>(it) ?: ProcessingOptions.Behavior.UNKNOWN
            },
            AidConstraints(entries(dto.aidConstraints?.preferred), entries(dto.aidConstraints?.standard)),
            dto.blockedTransactionTypes.orEmpty().mapNotNull { (scheme, types) ->
                enumOrNull<PaymentDetailsScheme>(scheme)?.let { s -> s to types.mapNotNull { enumOrNull<TransactionType>(it) }.toSet() }
            }.toMap()
        )
    }

    /**
     * One accessory per reader; the reader's first terminal id becomes the terminal id.
     */
    fun createWhitelistAccessoriesFromBackendWhitelistReadersDTO(readers: List<BackendWhitelistReaderDTO>?): Set<WhitelistAccessory> =
        readers.orEmpty().map { reader ->
            WhitelistAccessory().apply {
                identifier = reader.identifier
                reader.details?.let { d ->
                    serialNumber = d.serialNo
                    terminalId = d.terminalIds?.values?.firstOrNull()
                    softwareVersion = d.softwareVersion
                    firmwareVersion = d.firmwareVersion
                    configurationVersion = d.configVersion
                    encryptionStatus = enumOrNull<WhitelistAccessory.EncryptionStatus>(d.encryptionStatus) ?: WhitelistAccessory.EncryptionStatus.INVALID
                    updateStatus = enumOrNull<WhitelistAccessory.UpdateStatus>(d.updateStatus) ?: WhitelistAccessory.UpdateStatus.INVALID
                    requiredEncryption = d.requiredEncryption.orEmpty()
                        .mapNotNullTo(EnumSet.noneOf(WhitelistAccessory.RequiredEncryption::class.java)) { enumOrNull<WhitelistAccessory.RequiredEncryption>(it) }
                }
            }
        }.toSet()

    private fun String?.toTlvObjects(): Array<TlvObject>? =
        this?.takeIf { it.isNotEmpty() }?.let { TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(it)) }

    private inline fun <reified E : Enum<E>> enumOrNull(value: String?): E? =
        value?.let { name -> enumValues<E>().firstOrNull { it.name.equals(name, ignoreCase = true) } }
}
