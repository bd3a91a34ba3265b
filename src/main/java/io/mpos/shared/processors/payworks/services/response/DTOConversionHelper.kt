/*
 * Maps between the backend's DTOs and the SDK's model in both directions. Responses (errors,
 * transactions with payment details, processing options, reader whitelists) become model objects,
 * and transactions or parameters become payloads for registering, executing, finalizing or
 * voiding, tip adjusts, incremental authorizations, currency conversion lookups and metrics. Every
 * string-to-enum step here goes through enumOrNull, which returns null for null or unmatched
 * input; the caller then uses a default, drops the entry or leaves the field as it was. ICC
 * cryptogram data travels as hex: toTlvObjects parses it on the way in and toHex writes it on the
 * way out. Execute and currency conversion lookup share createCardPresentDTO.
 */
package io.mpos.shared.processors.payworks.services.response

import io.mpos.errors.ErrorType
import io.mpos.accessories.AccessoryDetails
import io.mpos.provider.ProviderMode
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccCardDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccRequestDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionEncryptedDataDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionIccDataDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionPayloadDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionReaderDataDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendReaderDataDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendRegisterAndExecuteTransactionDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTipAdjustTransactionPayloadDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendErrorDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendCustomerVerificationDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendCustomerVerificationSignatureDTO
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
        // A null DTO, or one without an error object, still yields SERVER_ERROR, with null info,
        // rather than failing.
        val error = backendError?.error
        // Only null falls back, so an empty developer description is used as it is.
        return DefaultMposError(ErrorType.SERVER_ERROR, error?.errorDeveloperDescription ?: error?.errorDescription)
    }

    /**
     * Scheme, source, masked account and track 2 and the ICC cryptogram data (hex-encoded TLV) are
     * taken over; the details are marked with the given workflow.
     */
    fun createPaymentDetailsFromDTO(dto: BackendPaymentDetailsDTO?, workflowType: TransactionWorkflowType): PaymentDetails {
        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.workflowType = workflowType
        // A null DTO returns empty details that still carry the workflow set above.
        if (dto == null) return paymentDetails
        // A scheme string matching a constant name in any letter case is accepted; a null or
        // unmatched one becomes UNKNOWN.
        paymentDetails.scheme = enumOrNull<PaymentDetailsScheme>(dto.scheme) ?: PaymentDetailsScheme.UNKNOWN
        paymentDetails.source = enumOrNull<PaymentDetailsSource>(dto.source) ?: PaymentDetailsSource.UNKNOWN
        paymentDetails.additionalCustomerVerification = dto.additionalCustomerVerification
        // The ICC fields are set through this wrapper over paymentDetails, and paymentDetails
        // itself is what is returned.
        val iccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        iccWrapper.iccInformation = IccInformation().apply {
            maskedAccountNumber = dto.maskedAccount
            maskedTrack2 = dto.maskedTrack2
        }
        // Each cryptogram is assigned only when its hex string is non-null and non-empty. For
        // example, iccData with only arqc set fills dataArqc and leaves the other three untouched.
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
        // A null DTO throws IllegalArgumentException with this message instead of producing an
        // empty transaction.
        val dto = requireNotNull(backendTransaction) { "The backend response carries no transaction" }
        // The amount is passed unchanged; a currency or type string that matches no constant
        // becomes UNKNOWN.
        val transaction = DefaultTransaction(
            dto.amount,
            enumOrNull<Currency>(dto.currency) ?: Currency.UNKNOWN,
            enumOrNull<TransactionType>(dto.type) ?: TransactionType.UNKNOWN
        )
        // An unmatched workflow defaults to POS, not UNKNOWN. The same value is passed to the
        // payment details conversion below, so both objects carry the same workflow.
        val workflow = enumOrNull<TransactionWorkflowType>(dto.workflow) ?: TransactionWorkflowType.POS
        transaction.identifier = dto.identifier
        transaction.groupIdentifier = dto.groupIdentifier
        transaction.customIdentifier = dto.customIdentifier
        transaction.subject = dto.subject
        transaction.statementDescriptor = dto.statementDescriptor
        transaction.referencedTransactionIdentifier = dto.referencedTransactionIdentifier
        transaction.isCaptured = dto.captured
        transaction.workflow = workflow
        // Mode, status and status details code are set only when the string matches a constant. An
        // unknown string leaves the value DefaultTransaction started with.
        enumOrNull<TransactionMode>(dto.mode)?.let { transaction.mode = it }
        enumOrNull<TransactionStatus>(dto.status)?.let { transaction.status = it }
        enumOrNull<TransactionStatusDetailsCodes>(dto.statusDetails?.code)?.let { transaction.statusDetails.code = it }
        // The creation time uses the DTO's zone when localTimeZone is present, else the device
        // default. TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a
        // malformed zone string yields GMT, not the device default.
        dto.created?.let { created ->
            val timeZone = dto.localTimeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
            transaction.setCreatedTimestamp(created.time, timeZone)
        }
        dto.paymentDetails?.let { transaction.paymentDetails = createPaymentDetailsFromDTO(it, workflow) }
        // Previous transactions are converted recursively, each resolving its own workflow. The
        // cast holds because this method always builds a DefaultTransaction.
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
        // A null DTO gives the container from the no-argument constructor.
        if (dto == null) return ProcessingOptionsContainer()
        // Local helper that turns option DTOs keyed by source name into a map keyed by
        // PaymentDetailsSource. Keys that match no source are dropped. Missing values default to
        // UNKNOWN status and fallback status, 0 required retries, UNKNOWN CVM, a zero no-CVM limit
        // and no co-branding.
        fun options(entries: Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>?) =
            entries.orEmpty().mapNotNull { (source, o) ->
                enumOrNull<PaymentDetailsSource>(source)?.let {
                    // An entry with a status but no fallback object gets fallback status UNKNOWN
                    // and 0 required retries, since both are read through o.fallback.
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
        // AID constraint entries without an aid are skipped; priority is passed as it is.
        fun entries(list: List<BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto>?) =
            list.orEmpty().mapNotNull { e -> e.aid?.let { AidConstraints.Entry(it, e.priority) } }
        // Scheme maps and blocked-type maps drop unknown scheme keys, and blocked type lists drop
        // unknown type names. Features and behaviors instead keep an UNKNOWN member, which the
        // EnumSet holds once. For example, two unmatched feature strings plus one matched string
        // give a set of two members.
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
                // The identifier is set even when details are absent; every other field then keeps
                // its WhitelistAccessory value.
                identifier = reader.identifier
                reader.details?.let { d ->
                    serialNumber = d.serialNo
                    // This is the first value in the map's iteration order, whatever its scheme
                    // key, even one the next line drops as unknown.
                    terminalId = d.terminalIds?.values?.firstOrNull()
                    // Only terminal ids whose scheme key matches a PaymentDetailsScheme name are
                    // kept.
                    setTerminalIds(d.terminalIds.orEmpty().mapNotNull { (scheme, id) -> enumOrNull<PaymentDetailsScheme>(scheme)?.let { it to id } }.toMap())
                    softwareVersion = d.softwareVersion
                    firmwareVersion = d.firmwareVersion
                    configurationVersion = d.configVersion
                    // An unmatched encryption or update status becomes INVALID.
                    encryptionStatus = enumOrNull<WhitelistAccessory.EncryptionStatus>(d.encryptionStatus) ?: WhitelistAccessory.EncryptionStatus.INVALID
                    updateStatus = enumOrNull<WhitelistAccessory.UpdateStatus>(d.updateStatus) ?: WhitelistAccessory.UpdateStatus.INVALID
                    // Required-encryption strings that match no constant are dropped, not mapped
                    // to a default.
                    requiredEncryption = d.requiredEncryption.orEmpty()
                        .mapNotNullTo(EnumSet.noneOf(WhitelistAccessory.RequiredEncryption::class.java)) { enumOrNull<WhitelistAccessory.RequiredEncryption>(it) }
                }
            }
        }.toSet()

    /**
     * The card data the accessory read (scheme, masked data, ICC cryptogram data as hex TLV and the
     * encrypted blocks), the reader and the workflow, for executing a registered transaction.
     */
    fun createExecuteTransactionDTO(transaction: DefaultTransaction, accountParameters: AccountParameters?): BackendExecuteTransactionPayloadDTO =
        BackendExecuteTransactionPayloadDTO(
            cardPresent = createCardPresentDTO(transaction),
            workflow = transaction.workflow,
            localTimeZone = TimeZone.getDefault().id,
            reader = createReaderDTO(transaction.accessory?.accessoryDetails)
        )

    /** Registers and executes in one request: the transaction's own values with its card data. */
    fun createCreateAndExecuteTransactionPayloadDTO(transaction: DefaultTransaction, accountParameters: AccountParameters?): BackendCreateAndExecuteTransactionPayloadDTO =
        BackendCreateAndExecuteTransactionPayloadDTO(
            BackendRegisterAndExecuteTransactionDTO(
                identifier = transaction.identifier,
                parameters = BackendTransactionRegistrationDTO(
                    amount = transaction.amount,
                    currency = transaction.currency?.name,
                    type = transaction.type?.name,
                    isAutoCapture = transaction.isAutoCapture,
                    mode = transaction.mode?.name,
                    customIdentifier = transaction.customIdentifier,
                    subject = transaction.subject,
                    statementDescriptor = transaction.statementDescriptor,
                    referencedTransactionIdentifier = transaction.referencedTransactionIdentifier,
                    workflow = transaction.workflow
                ),
                workflowType = transaction.workflow,
                localTimeZone = TimeZone.getDefault().id,
                reader = createReaderDTO(transaction.accessory?.accessoryDetails)
            )
        )

    /**
     * The transaction as it ended on the device: its identifier, status and the ICC data that the
     * card returned. With [withReason] the status details code is sent as the reason.
     */
    fun createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction: Transaction, withReason: Boolean): BackendVoidFinalizeTransactionPayloadDTO {
        // Without payment details there is no wrapper, so the payload's paymentDetails is null.
        val iccWrapper = transaction.paymentDetails?.let { PaymentDetailsIccWrapper(it) }
        val dto = BackendTransactionDTO(
            identifier = transaction.identifier,
            status = transaction.status?.name,
            statusDetails = transaction.statusDetails?.code?.let { BackendStatusDetailsDTO(code = it.name) },
            paymentDetails = iccWrapper?.let {
                // Scheme and source are read from transaction.paymentDetails itself; the wrapper
                // supplies the masked account and the four cryptograms. Each cryptogram is null
                // when absent or empty (see toHex).
                BackendPaymentDetailsDTO(
                    scheme = transaction.paymentDetails.scheme?.name,
                    source = transaction.paymentDetails.source?.name,
                    maskedAccount = it.iccInformation?.maskedAccountNumber,
                    // The customer's signature, when one was captured on the device (PNG, base64).
                    customerVerification = (transaction.paymentDetails as? DefaultPaymentDetails)?.customerSignature?.let { image ->
                        BackendCustomerVerificationDTO("SIGNATURE", BackendCustomerVerificationSignatureDTO(
                            java.util.Base64.getEncoder().encodeToString(image), "image/png"))
                    },
                    iccData = io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsIccDataDTO(
                        arqc = it.dataArqc.toHex(), tc = it.dataTc.toHex(), aac = it.dataAac.toHex(), arpc = it.dataArpc.toHex())
                )
            }
        )
        // The reason is the status details code's name only when withReason is true; otherwise it
        // is null even if a code is set.
        return BackendVoidFinalizeTransactionPayloadDTO(dto, if (withReason) transaction.statusDetails?.code?.name else null)
    }

    /** Only a session is known: the reason is all the payload carries. */
    fun createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(detailsCode: TransactionStatusDetailsCodes?): BackendVoidFinalizeTransactionPayloadDTO =
        BackendVoidFinalizeTransactionPayloadDTO(reason = detailsCode?.name)

    /** The registration's values (registered online; offline ones never reach the backend), with the reader that will read the card. */
    fun createTransactionRegistrationDTOFromTransactionParameters(providerMode: ProviderMode, parameters: TransactionParameters, accessoryDetails: AccessoryDetails?): BackendTransactionRegistrationDTO =
        BackendTransactionRegistrationDTO(
            amount = parameters.amount,
            currency = parameters.currency?.name,
            type = parameters.type?.name,
            isAutoCapture = parameters.isAutoCapture,
            mode = TransactionMode.ONLINE.name,
            customIdentifier = parameters.customIdentifier,
            subject = parameters.subject,
            statementDescriptor = parameters.statementDescriptor,
            referencedTransactionIdentifier = parameters.referencedTransactionIdentifier,
            details = BackendTransactionDetailsDTO(
                applicationFee = parameters.applicationFee,
                includedTipAmount = parameters.includedTipAmount,
                cashbackAmount = parameters.cashbackAmount,
                metadata = parameters.metadata,
                isTipAdjustable = parameters.isTipAdjustable
            ),
            workflow = parameters.workflow,
            localTimeZone = TimeZone.getDefault().id,
            reader = createReaderDTO(accessoryDetails)
        )

    /**
     * Only the amount and the currency name are sent; a null currency gives a null string.
     */
    fun createTipAdjustTransactionPayloadDTOFromTransactionParameters(parameters: TransactionParameters): BackendTipAdjustTransactionPayloadDTO =
        BackendTipAdjustTransactionPayloadDTO(parameters.amount, parameters.currency?.name)

    /**
     * Same two values as the tip adjust payload: amount and currency name.
     */
    fun createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(parameters: TransactionParameters): BackendIncrementalAuthorizationTransactionPayloadDTO =
        BackendIncrementalAuthorizationTransactionPayloadDTO(parameters.amount, parameters.currency?.name)

    /** The card data of the transaction for looking up a currency conversion offer. */
    @JvmName("createDccLookupDTO")
    internal fun createDccLookupDTO(transaction: DefaultTransaction): BackendDccRequestDTO =
        BackendDccRequestDTO(
            cardPresent = createCardPresentDTO(transaction)?.let {
                // The currency conversion card keeps only scheme, masked account, SRED block,
                // reader and mode from the card-present DTO. When createCardPresentDTO returns
                // null, cardPresent is null.
                BackendDccCardDTO(it.paymentScheme, it.maskedAccountNumber, it.sred, it.reader, it.mode)
            },
            localTimeZone = TimeZone.getDefault().id
        )

    /** The profiler's entries, each "[CATEGORY] text", as trace points: category c, text i. */
    fun createBackendMetricsDTO(profiler: Profiler): BackendMetricsDTO = BackendMetricsDTO().apply {
        // Each entry is expected as "[CATEGORY] text". The category is the text from the second
        // character up to the first "] ", and the info is everything after it. For example, "[NET]
        // login 120ms" gives c = "NET" and i = "login 120ms". Without "] ", indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        for (entry in profiler.entries) {
            val end = entry.indexOf("] ")
            addTracepoint(BackendMetricsDTO.TracePoint(c = entry.substring(1, end), i = entry.substring(end + 2)))
        }
    }

    /**
     * The reader is sent as serial number and type; null details give no reader.
     */
    private fun createReaderDTO(details: AccessoryDetails?): BackendReaderDataDTO? =
        details?.let { BackendReaderDataDTO(it.serialNumber, it.type) }

    /**
     * Builds the card data for execute and currency conversion lookup, first the fields common to
     * every source and then the source-specific ones.
     */
    private fun createCardPresentDTO(transaction: DefaultTransaction): BackendExecuteTransactionCardPresentDTO? {
        // Only DefaultPaymentDetails carry the fields read here; any other PaymentDetails, or
        // none, yields null.
        val details = transaction.paymentDetails as? DefaultPaymentDetails ?: return null
        val dto = BackendExecuteTransactionCardPresentDTO(
            paymentScheme = details.scheme?.name,
            mode = details.source?.name,
            fallbackReason = details.fallbackReason?.name,
            verificationMethod = details.customerVerificationDetailed?.name,
            bypassedVerificationMethods = details.bypassedVerificationMethods?.map { it.name }?.toSet(),
            reader = transaction.accessory?.accessoryDetails?.let { BackendExecuteTransactionReaderDataDTO(it.serialNumber, it.type) }
        )
        // The three magnetic-stripe sources, the NFC one included, read the magstripe wrapper.
        // Every other source, including a null source, takes the ICC branch.
        when (details.source) {
            PaymentDetailsSource.MAGNETIC_STRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK, PaymentDetailsSource.NFC_MAGSTRIPE -> {
                // Without magstripe information, the DTO goes back with only the common fields
                // filled.
                val magstripe = PaymentDetailsMagstripeWrapper(details).magstripeInformation ?: return dto
                dto.maskedAccountNumber = magstripe.maskedAccountNumber
                dto.maskedTrack2 = magstripe.maskedTrack2
                dto.setExpiry(magstripe.expirationDate)
                // Each encrypted block is sent only when its data is present; a KSN without data
                // is dropped.
                dto.sred = encrypted(magstripe.sredData, magstripe.sredKSN)
                dto.pin = encrypted(magstripe.pinData, magstripe.pinKSN)
            }
            else -> {
                val icc = PaymentDetailsIccWrapper(details)
                val information = icc.iccInformation
                dto.maskedAccountNumber = information?.maskedAccountNumber
                dto.maskedTrack2 = information?.maskedTrack2
                dto.setExpiry(information?.expirationDate)
                // Execute sends ARQC, TC and AAC in that order, with no ARPC; each is null when
                // absent or empty.
                dto.iccData = BackendExecuteTransactionIccDataDTO(icc.dataArqc.toHex(), icc.dataTc.toHex(), icc.dataAac.toHex())
                dto.sred = encrypted(information?.sredData, information?.sredKSN)
                dto.pin = encrypted(information?.pinData, information?.pinKSN)
                // A MAC block is sent only from this ICC branch.
                dto.mac = encrypted(information?.macData, information?.macKSN)
            }
        }
        return dto
    }

    /** Expiry dates are kept as YYMM, as the card holds them. */
    private fun BackendExecuteTransactionCardPresentDTO.setExpiry(expiry: String?) {
        // Null or shorter than four characters leaves the expiry unset, and characters past the
        // fourth are ignored. For example, "2512" gives year "25" and month "12".
        if (expiry == null || expiry.length < 4) return
        expiryYear = expiry.substring(0, 2)
        expiryMonth = expiry.substring(2, 4)
    }

    /**
     * Null data gives no block whatever the KSN; the KSN itself may be null.
     */
    private fun encrypted(data: String?, ksn: String?): BackendExecuteTransactionEncryptedDataDTO? =
        data?.let { BackendExecuteTransactionEncryptedDataDTO(it, ksn) }

    /**
     * A null or empty array gives null, not an empty string. Otherwise each TLV object is
     * serialized to hex and the results are joined with no separator, so two objects give their
     * two encodings back to back.
     */
    private fun Array<TlvObject>?.toHex(): String? =
        this?.takeIf { it.isNotEmpty() }?.joinToString("") { ByteHelper.toHexShortString(it.serialize()) }

    /**
     * Inverse of toHex: a null or empty string gives null. Otherwise the hex is decoded and parsed
     * by TLVHelper.deserializeFlatTlvObjects.
     */
    private fun String?.toTlvObjects(): Array<TlvObject>? =
        this?.takeIf { it.isNotEmpty() }?.let { TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(it)) }

    /**
     * Matches names ignoring case and takes the first match, so "pos" resolves to POS. Null input
     * or no match gives null.
     */
    private inline fun <reified E : Enum<E>> enumOrNull(value: String?): E? =
        value?.let { name -> enumValues<E>().firstOrNull { it.name.equals(name, ignoreCase = true) } }
}
