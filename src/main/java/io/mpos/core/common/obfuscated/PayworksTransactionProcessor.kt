/*
 * Carries out the online steps of a transaction against the backend: payment, session
 * registration, finalization, void, lookup, offline configuration, batch submission and metrics.
 * Each operation builds its service from the injected device information, provider options, HTTP
 * wrapper, conversion helper and receipt parameters, in whatever subset that service takes. It
 * then hands the service an anonymous HTTP listener that translates the answer into the caller's
 * callback. Lookup differs from the other transaction calls: it builds a fresh transaction from
 * the response instead of updating a passed one. Apart from the constructor arguments, no state is
 * kept between calls.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionResponseDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineConfigurationDataDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendSubmitMetricsRequestDTO
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO
import io.mpos.shared.provider.configuration.MerchantDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.offline.SubmittedTransaction
import java.util.Locale

/**
 * Runs the backend steps of a transaction through the payworks HTTP services. Each call uses a
 * new service instance, since a service keeps the listener of its one request. What the backend
 * returns is merged into the transaction the caller passed, and that transaction is reported.
 */
internal class PayworksTransactionProcessor(
    private val deviceInformation: DeviceInformation,
    private val providerOptions: ProviderOptions,
    private val httpServiceWrapper: HttpServiceWrapper,
    private val dtoConversionHelper: DTOConversionHelper,
    private val receiptParameters: ReceiptParameters,
) : OnlineTransactionProcessor {

    /**
     * Pays with the transaction alone. The answer goes through resultListener, so success reports
     * the same transaction object, updated in place when the backend returned one.
     */
    override fun executeTransaction(transaction: Transaction, locale: Locale, transactionResultListener: TransactionResultListener) {
        ExecuteTransactionService(deviceInformation, providerOptions, httpServiceWrapper, dtoConversionHelper, receiptParameters)
            .executePayment(transaction, resultListener(transaction, transactionResultListener))
    }

    /**
     * Same payment call with account parameters, which may be null; the service receives them as
     * given.
     */
    override fun executeTransaction(
        transaction: Transaction,
        accountParameters: AccountParameters?,
        locale: Locale,
        transactionResultListener: TransactionResultListener,
    ) {
        ExecuteTransactionService(deviceInformation, providerOptions, httpServiceWrapper, dtoConversionHelper, receiptParameters)
            .executePayment(transaction, accountParameters, resultListener(transaction, transactionResultListener))
    }

    /**
     * Registers a new transaction session at the backend instead of executing an existing one, and
     * reports through the same listener logic as the payment calls.
     */
    override fun registerAndExecuteTransaction(
        transaction: Transaction,
        accountParameters: AccountParameters?,
        locale: Locale,
        transactionResultListener: TransactionResultListener,
    ) {
        CreateTransactionSessionService(deviceInformation, providerOptions, httpServiceWrapper, dtoConversionHelper, receiptParameters)
            .createTransactionSession(transaction, accountParameters, resultListener(transaction, transactionResultListener))
    }

    override fun finalizeTransaction(transaction: Transaction, locale: Locale, statusListener: TransactionStatusListener) {
        // The finalize and void services take only the provider mode from the options, while the
        // payment and session services get the whole ProviderOptions.
        VoidFinalizeTransactionService(deviceInformation, providerOptions.providerMode, httpServiceWrapper, dtoConversionHelper, receiptParameters)
            .finalizeVoid(transaction, object : HttpServiceListener<BackendTransactionServicesResponseDTO> {
                override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendTransactionServicesResponseDTO) {
                    // A response whose data or transaction is null still counts as success; the
                    // caller then gets its own transaction back unchanged.
                    statusListener.onSuccess(merge(transaction, response.data?.transaction))
                }

                override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                    // On failure the caller's transaction is returned beside the error, with no
                    // backend data merged in.
                    statusListener.onFailure(transaction, error)
                }
            })
    }

    override fun voidTransaction(transaction: Transaction, locale: Locale, voidCallback: VoidTransactionCallback) {
        VoidTransactionService(deviceInformation, providerOptions.providerMode, httpServiceWrapper, dtoConversionHelper, receiptParameters)
            .voidTransaction(transaction, object : HttpServiceListener<BackendTransactionServicesResponseDTO> {
                override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendTransactionServicesResponseDTO) {
                    // Void success follows the finalize rule: the transaction is merged if the
                    // backend sent one, and otherwise returned as it was.
                    voidCallback.success(merge(transaction, response.data?.transaction))
                }

                override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                    voidCallback.failure(transaction, error)
                }
            })
    }

    /**
     * Looks a transaction up by its identifier alone. There is no local object to merge into, so
     * success passes a transaction newly converted from the response.
     */
    override fun lookupTransaction(transactionIdentifier: String, locale: Locale, callback: TransactionCallback) {
        GetTransactionService(deviceInformation, providerOptions, httpServiceWrapper, receiptParameters)
            .getTransaction(transactionIdentifier, object : HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> {
                override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendTransactionInBodyServicesResponseDTO) {
                    // The converter gets the whole response data here, not a nested transaction
                    // field as merge does.
                    callback.onSuccess(dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.data))
                }

                override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                    callback.onError(error)
                }
            })
    }

    override fun requestOfflineConfiguration(locale: Locale, callback: MerchantDetailsCallback) {
        // This service gets neither the conversion helper nor the receipt parameters, so the
        // answer is copied into MerchantDetails field by field below.
        OfflineConfigurationService(deviceInformation, providerOptions, httpServiceWrapper)
            .getOfflineConfiguration(object : HttpServiceListener<BackendOfflineConfigurationDataDTO> {
                override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendOfflineConfigurationDataDTO) {
                    // Null data still counts as success and yields a MerchantDetails whose seven
                    // copied fields are all null.
                    val dto = response.data
                    callback.onSuccess(MerchantDetails().apply {
                        publicName = dto?.publicName
                        address = dto?.address
                        zip = dto?.zip
                        city = dto?.city
                        country = dto?.country
                        contact = dto?.contact
                        additionalInformation = dto?.additionalInformation
                    })
                }

                override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                    callback.onFailure(error)
                }
            })
    }

    override fun submitTransactionsBatch(batchIdentifier: String, transactions: List<Transaction>, callback: BatchCallback) {
        // A new converter is made for each batch and formats dates with the device's ISO 8601 date
        // format.
        val offlineConverter = TransactionToOfflineTransactionDtoConverter(dtoConversionHelper, deviceInformation.getISO8601DateFormat())
        SubmitBatchService(deviceInformation, providerOptions, httpServiceWrapper, offlineConverter)
            .submitBatch(batchIdentifier, transactions, object : HttpServiceListener<BackendBatchSubmissionResponseDTO> {
                override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendBatchSubmissionResponseDTO) {
                    // Null data or a null transaction list reports success with an empty list.
                    // Each submitted entry keeps its identifier, and its status code is matched by
                    // exact name against the TransactionStatusDetailsCodes constants. A code
                    // spelled exactly like a constant's name maps to that constant; a missing
                    // code, a different letter case or an unknown string gives null.
                    callback.onSuccess(response.data?.transactions.orEmpty().map { submitted ->
                        SubmittedTransaction(
                            submitted.identifier,
                            enumValues<TransactionStatusDetailsCodes>().firstOrNull { it.name == submitted.statusDetails?.code },
                        )
                    })
                }

                override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                    callback.onFailure(error)
                }
            })
    }

    /**
     * Metrics carry no result, so both listener calls pass null for the source and success values.
     */
    override fun submitTransactionMetrics(metrics: List<BackendMetricsDTO>, listener: GenericOperationSuccessFailureListener<Void, Void>) {
        SubmitMetricsService(deviceInformation, providerOptions, httpServiceWrapper)
            .submitMetrics(metrics, object : HttpServiceListener<BackendSubmitMetricsRequestDTO> {
                override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendSubmitMetricsRequestDTO) {
                    listener.onOperationSuccess(null, null)
                }

                override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                    listener.onOperationFailure(null, error)
                }
            })
    }

    /**
     * Shared by the two payment calls and the session registration, so all three report success
     * and failure the same way.
     */
    private fun resultListener(transaction: Transaction, listener: TransactionResultListener) =
        object : HttpServiceListener<BackendTransactionServicesResponseDTO> {
            override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendTransactionServicesResponseDTO) {
                listener.onSuccess(merge(transaction, response.data?.transaction))
            }

            override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                listener.onFailure(transaction, error)
            }
        }

    /**
     * Changes and returns the caller's own object rather than a copy. When the backend sent a
     * transaction, the passed one must be a DefaultTransaction, since it is cast before
     * mergeWithTransaction is called. With no backend transaction, nothing is converted or
     * changed.
     */
    private fun merge(transaction: Transaction, backendTransaction: BackendTransactionDTO?): Transaction {
        if (backendTransaction != null) {
            (transaction as DefaultTransaction).mergeWithTransaction(
                dtoConversionHelper.createTransactionFromBackendTransactionDTO(backendTransaction),
            )
        }
        return transaction
    }
}
