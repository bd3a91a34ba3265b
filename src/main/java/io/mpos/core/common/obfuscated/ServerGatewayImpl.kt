/*
 * Turns incoming transaction commands into calls on the SDK backend API, building each request
 * from in-memory caches of accessories, merchant secrets, transactions and payment details.
 * handleRequest passes each command to dispatchRequest, which picks one of four handlers. Each
 * handler emits an in-progress state, awaits the backend call and then emits a completed state, so
 * a call that throws leaves only the in-progress state sent. Registration moves the cached
 * transaction from the client id to the backend identifier, and execution overwrites the cached
 * payment data with the backend's view of the card. All four handlers need a cached secret for the
 * command's merchant id.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.FinalizeTransaction
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.Reader
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransaction
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.Transaction
import io.mpos.backend.api.VoidTransaction
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.helper.TimeHelper
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsIccDataDTO
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionWorkflowType
import kotlinx.coroutines.CoroutineScope

/**
 * The five caches are read and written only through the suspending getSafe, putSafe and removeSafe
 * calls, keyed by accessory id, merchant id or transaction id. Beyond them the class holds no
 * state of its own, and the scope and the name "ServerGateway" are handed straight to BaseGateway.
 */
class ServerGatewayImpl(private val backendApi: SdkBackendApi, private val accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>, private val merchantMemCache: MemoryCache<String, CacheableMerchantSecret>, private val transactionMemCache: MemoryCache<String, TransactionRequest>, private val paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>, scope: CoroutineScope) : BaseGateway<TransactionCommand, TransactionState2>(scope, "ServerGateway"), ServerGateway {

    /**
     * Sends card data from the cached payment details to the backend, then replaces that entry's
     * allData with the details the backend returns, so later finalize and void requests serialize
     * the backend's ICC data rather than the reader's. A missing payment-details or accessory
     * entry throws NullPointerException inside createExecuteTransactionRequest, before any backend
     * call.
     */
    private suspend fun executeTransaction(command: TransactionCommand.ExecuteTransaction) {
        sendResponse(TransactionState2.TransactionExecuting(command.accessoryId, command.transactionId))

        val merchantCredentials = asMerchantCredentials(command)
        val executeTransactionRequest = createExecuteTransactionRequest(command.transactionId, command.accessoryId)

        val registerTransactionResponse = backendApi.executeTransaction(merchantCredentials, command.transactionId, executeTransactionRequest)

        // The entry is read again after the backend call and rewritten with copy, so only allData
        // changes and its other fields are kept.
        val transactionRequest = paymentDetailsMemCache.getSafe(command.transactionId)!!
        paymentDetailsMemCache.putSafe(command.transactionId, transactionRequest.copy(allData = toPaymentDetailsMap(registerTransactionResponse.data.transaction)))

        sendResponse(TransactionState2.TransactionExecuted(command.accessoryId, command.transactionId))
    }

    /**
     * Sends the masked account number, masked track 2 and TC held in the cached payment details
     * and updates no cache, so finalizing twice sends the same data twice.
     */
    private suspend fun finalizeTransaction(command: TransactionCommand.FinalizeTransaction2) {
        sendResponse(TransactionState2.TransactionFinalizing(command.accessoryId, command.transactionId))
        val merchantCredentials = asMerchantCredentials(command)
        val finalizeTransactionRequest = createFinalizeTransactionRequest(command.transactionId)

        backendApi.finalizeTransaction(merchantCredentials, command.transactionId, finalizeTransactionRequest)

        sendResponse(TransactionState2.TransactionFinalized(command.accessoryId, command.transactionId))
    }

    private suspend fun voidTransaction(command: TransactionCommand.VoidTransaction2) {
        sendResponse(TransactionState2.TransactionVoiding(command.accessoryId, command.transactionId))
        val merchantCredentials = asMerchantCredentials(command)
        // The reason reaches the backend as its toString() text, while TransactionVoided below
        // carries the original value.
        val voidTransactionRequest = createVoidTransactionRequest(command.transactionId, command.voidReason.toString())
        backendApi.voidTransaction(merchantCredentials, command.transactionId, voidTransactionRequest)
        sendResponse(TransactionState2.TransactionVoided(command.accessoryId, command.transactionId, command.voidReason))
    }

    /**
     * The request is cached under the client id before anything else, so if the backend call
     * throws, the entry stays under that id and no TransactionRegistered state is sent. The
     * accessory must already be cached under accessoryId, or the lookup throws
     * NullPointerException.
     */
    private suspend fun registerTransaction(command: TransactionCommand.RegisterTransaction2) {
        transactionMemCache.putSafe(command.clientTransactionId, TransactionRequest(command.clientTransactionId, command.amount, command.currency, command.subject))
        sendResponse(TransactionState2.TransactionRegistering(command.clientTransactionId))

        val accessory = accessoryMemCache.getSafe(command.accessoryId)!!
        val merchantCredentials = asMerchantCredentials(command)
        val readerInfo = createReaderInfo(accessory)
        val registerTransactionRequest = createRegisterTransactionRequest(command, accessory)

        val registerTransactionResponse = backendApi.registerTransaction(merchantCredentials, readerInfo, registerTransactionRequest)

        // Re-key the cached transaction from the client id to the backend identifier
        val transactionRequest = transactionMemCache.getSafe(command.clientTransactionId)!!
        // Removing before putting means that if the backend identifier equals the client id, the
        // entry still survives with the new id set.
        transactionMemCache.removeSafe(command.clientTransactionId)
        transactionMemCache.putSafe(registerTransactionResponse.data.identifier, transactionRequest.copy(id = registerTransactionResponse.data.identifier))
        // Both ids are reported so listeners can map their client id to the backend identifier
        // used by every later command.
        sendResponse(TransactionState2.TransactionRegistered(command.clientTransactionId, registerTransactionResponse.data.identifier))
    }

    /**
     * Fills ReaderInfo from the accessory details in the order type, software version, OS version,
     * serial number.
     */
    private fun createReaderInfo(accessory: AbstractPaymentAccessory) = ReaderInfo(accessory.accessoryDetails.type,
                                                                                   accessory.accessoryDetails.softwareVersion,
                                                                                   accessory.accessoryDetails.osVersion,
                                                                                   accessory.accessoryDetails.serialNumber)
    /**
     * Amount, autoCapture, currency, providerMode and subject come from the command, and the time
     * zone from TimeHelper. The details map is empty, and the last two fields are fixed strings,
     * "CHARGE" and "POS".
     */
    private fun createRegisterTransactionRequest(command: TransactionCommand.RegisterTransaction2, accessory: AbstractPaymentAccessory) = RegisterTransactionRequest(
            RegisterTransaction(command.amount,
                                                command.autoCapture,
                                                command.currency,
                                                RegisterTransaction.Details(mapOf(), false),
                                                TimeHelper.getCurrentTimeZoneString(),
                                                command.providerMode,
                                                Reader(command.accessoryId, accessory.accessoryDetails.accessoryType.toString()),
                                                command.subject,
                                                "CHARGE",
                                                "POS"))

    /**
     * Unlike finalize and execute, a missing payment-details entry is allowed here. The wrapper
     * becomes null, so the masked account number, masked track 2 and ARQC hex are sent as null
     * rather than empty strings. For example, a transaction id with no cached entry sends
     * PaymentDetails(null, null, IccData(null)).
     */
    private suspend fun createVoidTransactionRequest(transactionId: String, voidReason: String): VoidTransactionRequest {
        val paymentDetails = paymentDetailsMemCache.getSafe(transactionId)
        val paymentDetailsIccWrapper = if (paymentDetails != null) {
            // The cached map is copied into a fresh DefaultPaymentDetails, so the wrapper is given
            // a new object instead of the cached entry.
            val defaultPaymentDetails = DefaultPaymentDetails()
            defaultPaymentDetails.data.putAll(paymentDetails.allData)
            PaymentDetailsIccWrapper(defaultPaymentDetails)
        } else {
            null
        }
        return VoidTransactionRequest(VoidTransaction(false, TimeHelper.getCurrentTimeZoneString(),
                                                      VoidTransaction.PaymentDetails(paymentDetailsIccWrapper?.iccInformation?.maskedAccountNumber,
                                                                                     paymentDetailsIccWrapper?.iccInformation?.maskedTrack2,
                                                                                     VoidTransaction.PaymentDetails.IccData(paymentDetailsIccWrapper?.dataArqc?.toVoidHexString()))), voidReason)
    }

    /**
     * Each of these three extension functions writes the TLV objects one after another with
     * TLVHelper.serializeFlatTlvObjects and renders the bytes as hex with
     * ByteHelper.toHexShortString. The three share one body, one per request type.
     */
    private fun Array<TlvObject>.toFinalizeHexString() = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(this))
    private fun Array<TlvObject>.toVoidHexString() = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(this))

    /**
     * Requires a cached payment-details entry and throws NullPointerException without one. Any
     * absent field, including the TC, is sent as an empty string instead of null.
     */
    private suspend fun createFinalizeTransactionRequest(transactionId: String): FinalizeTransactionRequest {
        val paymentDetails = paymentDetailsMemCache.getSafe(transactionId)!!
        val defaultPaymentDetails = DefaultPaymentDetails()
        defaultPaymentDetails.data.putAll(paymentDetails.allData)

        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(defaultPaymentDetails)

        return FinalizeTransactionRequest(
                FinalizeTransaction(false, TimeHelper.getCurrentTimeZoneString(),
                                    FinalizeTransaction.PaymentDetails(paymentDetailsIccWrapper.iccInformation?.maskedAccountNumber ?: "",
                                                                       paymentDetailsIccWrapper.iccInformation?.maskedTrack2 ?: "",
                                                                       FinalizeTransaction.PaymentDetails.IccData(tc = paymentDetailsIccWrapper.dataTc?.toFinalizeHexString() ?: ""))))
    }

    private fun Array<TlvObject>.toExecuteHexString() = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(this))

    /**
     * The AAC, ARQC and TC are each serialized to hex, or sent as an empty string when absent, and
     * the SRED data and its KSN default to empty strings the same way. Mode is the text of the
     * cached source. Both the payment-details and accessory entries must be cached, or a lookup
     * throws NullPointerException.
     */
    private suspend fun createExecuteTransactionRequest(transactionId: String, accessoryId: String): ExecuteTransactionRequest {
        val paymentDetails = paymentDetailsMemCache.getSafe(transactionId)!!
        val accessory = accessoryMemCache.getSafe(accessoryId)!!
        val defaultPaymentDetails = DefaultPaymentDetails()
        defaultPaymentDetails.data.putAll(paymentDetails.allData)

        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(defaultPaymentDetails)

        return ExecuteTransactionRequest(
                ExecuteTransactionRequest.CardPresent(
                        iccData = ExecuteTransactionRequest.CardPresent.IccData(paymentDetailsIccWrapper.dataAac?.toExecuteHexString()
                                                                                        ?: "",
                                                                                paymentDetailsIccWrapper.dataArqc?.toExecuteHexString()
                                                                                        ?: "",
                                                                                paymentDetailsIccWrapper.dataTc?.toExecuteHexString() ?: ""),
                        maskedAccountNumber = paymentDetailsIccWrapper.iccInformation?.maskedAccountNumber ?: "",
                        maskedTrack2 = paymentDetailsIccWrapper.iccInformation?.maskedTrack2 ?: "",
                        mode = paymentDetails.source.toString(),
                        paymentScheme = paymentDetails.paymentScheme,
                        reader = Reader(accessoryId, accessory.accessoryDetails.accessoryType.toString()),
                        sred = ExecuteTransactionRequest.CardPresent.EncryptedData(paymentDetailsIccWrapper.iccInformation?.sredData ?: "",
                                                                                       paymentDetailsIccWrapper.iccInformation?.sredKSN ?: ""),
                        verificationMethod = paymentDetails.verificationMethod,
                        // PIN block is only sent when both the PIN data and its KSN are present
                        pin = paymentDetailsIccWrapper.iccInformation?.takeIf { it.pinData != null && it.pinKSN != null }?.let { ExecuteTransactionRequest.CardPresent.EncryptedData(it.pinData,
                                                                                                                                                                                          it.pinKSN) }),
                localTimeZone = TimeHelper.getCurrentTimeZoneString(),
                workflow = "POS")
    }

    /**
     * Copies the scheme, source, masked account, cardholder name, masked track 2, additional
     * verification flag and the ARQC, ARPC, AAC and TC fields into DTOs. DTOConversionHelper then
     * builds payment details for the POS workflow from them. The result is cast to
     * DefaultPaymentDetails, so any other returned type throws ClassCastException, and only its
     * data map is kept.
     */
    private fun toPaymentDetailsMap(transaction: Transaction): MutableMap<String, Any> {
        val paymentDetails = transaction.paymentDetails
        val conversionHelper = DTOConversionHelper()
        val backendPaymentDetailsDTO = BackendPaymentDetailsDTO()
        backendPaymentDetailsDTO.scheme = paymentDetails.scheme
        backendPaymentDetailsDTO.source = paymentDetails.source
        backendPaymentDetailsDTO.maskedAccount = paymentDetails.maskedAccount
        backendPaymentDetailsDTO.cardholderName = paymentDetails.cardholderName
        backendPaymentDetailsDTO.maskedTrack2 = paymentDetails.maskedTrack2
        backendPaymentDetailsDTO.additionalCustomerVerification = paymentDetails.additionalCustomerVerification
        val backendPaymentDetailsIccDataDTO = BackendPaymentDetailsIccDataDTO()
        backendPaymentDetailsIccDataDTO.arqc = paymentDetails.iccData.arqc
        backendPaymentDetailsIccDataDTO.arpc = paymentDetails.iccData.arpc
        backendPaymentDetailsIccDataDTO.aac = paymentDetails.iccData.aac
        backendPaymentDetailsIccDataDTO.tc = paymentDetails.iccData.tc
        backendPaymentDetailsDTO.iccData = backendPaymentDetailsIccDataDTO
        return (conversionHelper.createPaymentDetailsFromDTO(backendPaymentDetailsDTO, TransactionWorkflowType.POS) as DefaultPaymentDetails).data
    }

    /**
     * Merchant id and provider mode come from the command and the secret value from
     * merchantMemCache. A merchant with no cached secret throws NullPointerException at the
     * non-null assertion.
     */
    private suspend fun asMerchantCredentials(command: TransactionCommand): MerchantCredentials {
        val merchantSecret = merchantMemCache.getSafe(command.merchantId)
        return MerchantCredentials(command.merchantId, merchantSecret!!.value, command.providerMode)
    }

    /**
     * Each of the four command kinds goes to its own handler. The handler runs inside this
     * suspending call, so dispatch returns only after the completed state has been sent or an
     * exception has been thrown.
     */
    protected suspend fun dispatchRequest(command: TransactionCommand) {
        when (command) {
            is TransactionCommand.ExecuteTransaction    -> executeTransaction(command)
            is TransactionCommand.FinalizeTransaction2   -> finalizeTransaction(command)
            is TransactionCommand.RegisterTransaction2   -> registerTransaction(command)
            is TransactionCommand.VoidTransaction2       -> voidTransaction(command)
        }
    }

    /**
     * Passes every request to dispatchRequest unchanged.
     */
    override suspend fun handleRequest(request: TransactionCommand) {
        dispatchRequest(request)
    }

}
