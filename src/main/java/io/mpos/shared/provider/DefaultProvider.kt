/*
 * Acts as the SDK's provider: the constructor and every later assignment of providerOptions
 * rebuild the merchant-bound storage, processors and accessory processors, choosing mock or
 * backend implementations by provider mode, and getTransactionProcessor picks among them per
 * transaction. Accessory connects are tracked in pendingConnections so that
 * cancelConnectToAccessory can race a running connect, and a payment accessory is reported
 * connected only after an update check against the whitelist. Transaction list queries, lookups
 * and receipt sending go to the mock query processor in mock mode and to backend HTTP services
 * otherwise. Outcomes reach integrators asynchronously, as typed dispatches fired on the inherited
 * internal event queue.
 */
package io.mpos.shared.provider

import okhttp3.OkHttpClient

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryUpdateRequirement
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.core.common.obfuscated.FlowFactoryRegistry
import io.mpos.core.common.obfuscated.GetTransactionListService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.core.common.obfuscated.LegacyOfflineTransactionProcessor
import io.mpos.core.common.obfuscated.ListenerDispatcher
import io.mpos.core.common.obfuscated.MockAccessoryProvisioningProvider
import io.mpos.core.common.obfuscated.AbstractTransactionProvider
import io.mpos.core.common.obfuscated.MockTransactionProvider
import io.mpos.core.common.obfuscated.TransactionIdLookupListener
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities
import io.mpos.core.common.obfuscated.OfflineStorage
import io.mpos.core.common.obfuscated.OfflineStorageManager
import io.mpos.core.common.obfuscated.PayworksTransactionProcessor
import io.mpos.core.common.obfuscated.PayworksWhitelistProvider
import io.mpos.core.common.obfuscated.ReceiptParameters
import io.mpos.core.common.obfuscated.SendReceiptService
import io.mpos.core.common.obfuscated.ServiceBase
import io.mpos.core.common.obfuscated.StubAccessoryHandler
import io.mpos.core.common.obfuscated.TransactionCallback
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.network.jwt.JwtTokenRepository
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.ProviderMode
import io.mpos.provider.ProviderOptions
import io.mpos.provider.listener.AccessoryConnectionStateListener
import io.mpos.provider.listener.AccessoryUpdateListener
import io.mpos.provider.listener.MposListener
import io.mpos.provider.listener.QueryTransactionsListener
import io.mpos.provider.listener.SendCustomerReceiptListener
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.shared.accessories.AbstractAccessory
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.cache.WhitelistCache
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionListResponseDTO
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.provider.di.component.TransactionComponent
import io.mpos.shared.storage.LegacyOfflineStorageManager
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactionprovider.FilterParameters
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionMode

import java.util.Locale
import java.util.concurrent.Executor

/**
 * The SDK's provider. It owns the processors, configurations, storage and receipt state the
 * Dagger bindings of DefaultProviderModule hand out, connects accessories and answers the
 * backend queries of the Provider interface. Results reach the integrator through the listeners
 * registered on the event queue.
 */
class DefaultProvider(
    private val mockConfiguration: MockConfiguration,
    private val mockDelay: MockDelay,
    private val mockState: MockState,
    delayConfig: DelayConfig,
    platformToolkit: PlatformToolkit,
    providerOptions: ProviderOptions,
    private val profiler: Profiler,
    backgroundWorkExecutor: Executor,
    val httpServiceWrapper: HttpServiceWrapper,
    featureToggleManager: FeatureToggleManager,
    val transactionComponentBuilder: TransactionComponent.Builder,
    private val workflowFactory: FlowFactoryRegistry,
    metricsSenderBoundary: MetricsSenderBoundary,
    private val voidQueue: VoidQueue,
    private val databaseManager: MposDatabaseProvider,
    tokenRepository: JwtTokenRepository,
    httpClient: OkHttpClient,
) : AbstractProvider(platformToolkit) {

    /**
     * One converter serves both the online transaction processor built in setUpForOptions and
     * queryTransactions, which turns each backend list entry into a transaction with it.
     */
    private val dtoConversionHelper = DTOConversionHelper()

    /**
     * Accessories whose connection was started and has not completed yet; a cancelled one is
     * disconnected as soon as its connection completes.
     */
    private val pendingConnections: MutableSet<Accessory> = java.util.Collections.synchronizedSet(HashSet())

    /**
     * Only setUpForOptions assigns this, before it calls setLocale, which hands the current
     * storage manager to the offline transaction processor; the private setter keeps outside code
     * from replacing the storage that processor was built with.
     */
    lateinit var mStorageManager: LegacyOfflineStorageManager
        private set

    /**
     * Setting new options (new merchant credentials) rebuilds everything bound to the merchant.
     */
    var providerOptions: ProviderOptions = providerOptions
        set(value) {
            // The field is written before setUpForOptions runs because that method reads the
            // options back through this property; the rebuild happens on every assignment, even of
            // equal options.
            field = value
            setUpForOptions()
        }

    /**
     * Exposes the inherited cache that the whitelist provider is built with, the same one
     * invalidateCache clears per merchant.
     */
    val whitelistCache: WhitelistCache
        get() = mWhitelistCache

    /**
     * The configurations and receipt parameters are created before setUpForOptions because it
     * hands them on: the accessory processors take the online and offline configurations, and the
     * online transaction processor takes receiptParameters.
     */
    init {
        mOnlineConfiguration = OnlineConfiguration()
        mOfflineConfiguration = OfflineConfiguration()
        receiptParameters = ReceiptParameters(sLocale, null)
        setUpForOptions()
    }

    /**
     * Replaces the merchant-bound objects instead of updating them on each call, so a processor
     * obtained before an options change keeps working with the old options.
     */
    private fun setUpForOptions() {
        val options = providerOptions
        mProviderMode = options.providerMode
        // Clearing first keeps actions of earlier options from lingering; null supported actions
        // leave the set empty.
        mSupportedActions.clear()
        options.supportedActions?.let { mSupportedActions.addAll(it) }
        // Offline storage is scoped to the merchant identifier and provider mode and formats dates
        // with the device's ISO 8601 format; it must exist before setLocale below builds the
        // offline processor from it.
        mStorageManager = OfflineStorageManager(
            OfflineStorage(
                options.merchantIdentifier,
                databaseManager.database,
                mPlatformToolkit.deviceInformation.getISO8601DateFormat(),
                options.providerMode,
            )
        )
        // Builds the receipt localization and factory the offline processor needs.
        setLocale(sLocale)
        // Built in every mode; in mock mode getTransactionProcessor does not return it and the
        // identifier lookup returns before reaching it, but both modes share the rest of this
        // method.
        mTransactionProcessor = PayworksTransactionProcessor(
            mPlatformToolkit.deviceInformation, options, httpServiceWrapper, dtoConversionHelper, receiptParameters,
        )
        // In mock mode both accessory processors are mocks that differ only in the configuration
        // they receive, and the mock query processor is assigned; outside mock mode
        // mTransactionQueryProcessor is not assigned here, and every use of it in this class
        // checks the mode first.
        if (options.providerMode == ProviderMode.MOCK) {
            mAccessoryProcessor = MockAccessoryProvisioningProvider(mockConfiguration, this, mockDelay, mOnlineConfiguration)
            mOfflineAccessoryProcessor = MockAccessoryProvisioningProvider(mockConfiguration, this, mockDelay, mOfflineConfiguration)
            // The backend's queries are answered by the mock as well.
            mTransactionQueryProcessor = MockTransactionProvider(mockConfiguration, this, TransactionMode.ONLINE, mockDelay, mockState)
        } else {
            mAccessoryProcessor = PayworksWhitelistProvider(
                this, mPlatformToolkit.deviceInformation, options, httpServiceWrapper, mOnlineConfiguration, mWhitelistCache,
            )
            // Offline there is no backend to ask about accessories.
            mOfflineAccessoryProcessor = StubAccessoryHandler(this)
        }
        // Every options change, including the initial one from the init block, is also handed to
        // the shared void queue.
        voidQueue.addProviderOptions(options)
    }

    /**
     * Runs from setUpForOptions as well as on a direct locale change, so mStorageManager must
     * already be assigned; each call replaces the offline processor with one built from the
     * current storage, configuration and mode.
     */
    override fun setLocale(locale: Locale) {
        super.setLocale(locale)
        // The offline processor keeps the receipt factory it is given, so it follows the new one.
        mOfflineTransactionProcessor = LegacyOfflineTransactionProcessor(
            mOfflineConfiguration, mStorageManager, mReceiptFactory, mProviderMode, profiler,
        )
    }

    /**
     * Offline transactions are kept locally; in mock mode the mock processes the others, else the backend.
     */
    fun getTransactionProcessor(transaction: DefaultTransaction): TransactionProcessor = when {
        // The offline check comes first, so an offline transaction is kept locally even in mock
        // mode; for example OFFLINE with MOCK gives the offline processor, ONLINE with MOCK gives
        // the mock.
        transaction.mode == TransactionMode.OFFLINE -> mOfflineTransactionProcessor
        // The cast holds because setUpForOptions assigns a MockTransactionProvider whenever the
        // mode is MOCK, and it sets the mode and this field in the same call.
        mProviderMode == ProviderMode.MOCK -> mTransactionQueryProcessor as MockTransactionProvider
        else -> mTransactionProcessor
    }

    /**
     * Drops the cached accessory whitelist of the current merchant, so the next check asks the
     * backend again.
     */
    fun invalidateCache() {
        // The key is the current merchant identifier, so entries cached for other merchants stay.
        mWhitelistCache.clear(providerOptions.merchantIdentifier)
    }

    fun changeMaxReceiptLineLength(charactersPerLine: Int) {
        // Changes the existing receiptParameters object in place, so holders of that object, such
        // as the online processor built in setUpForOptions, see the new width without a rebuild.
        receiptParameters.maxReceiptLineLength = charactersPerLine
    }

    /**
     * Returns the accessory at once; whether the connect worked arrives later through the
     * connection state listeners, and meanwhile the caller can cancel it with
     * cancelConnectToAccessory.
     */
    override fun connectToAccessory(accessoryParameters: AccessoryParameters): Accessory {
        val accessory = mPlatformToolkit.createAccessory(accessoryParameters)
        (accessory as? AbstractAccessory)?.locale = sLocale
        // Marked as pending before connect starts, so a cancel issued while connecting can already
        // find and remove it.
        pendingConnections.add(accessory)
        (accessory as AbstractAccessory).connect(object : SuccessFailureListener {
            override fun onSuccess(result: Any?) {
                // The removal both claims the connection and tells whether a cancel came first:
                // false means cancelConnectToAccessory already took the accessory out and reported
                // the cancel, so the completed connection is undone and never reported as
                // connected.
                if (!pendingConnections.remove(accessory)) {
                    // Cancelled while connecting.
                    accessory.disconnect(disconnectListener(accessory))
                    return
                }
                // The accessory is added before the update check, so a failed check disconnects a
                // registered accessory, and the disconnect listener then removes it again.
                addAccessory(accessory)
                if (accessory is AbstractPaymentAccessory) {
                    // A payment accessory counts as connected once its check has loaded the
                    // merchant's processing options, which the transaction workflow reads.
                    checkForUpdate(accessory) { error ->
                        fireConnectionState { if (error == null) it.onAccessoryConnectSuccess(accessory) else it.onAccessoryConnectFailure(error) }
                        // After a failed check, listeners get the connect failure and then, from
                        // the disconnect listener, a disconnect success or failure for the same
                        // accessory.
                        if (error != null) accessory.disconnect(disconnectListener(accessory))
                    }
                } else {
                    // Other accessories skip the whitelist check and are reported connected right
                    // away.
                    fireConnectionState { it.onAccessoryConnectSuccess(accessory) }
                }
            }

            override fun onFailure(mposError: MposError) {
                // Removed so that a later cancel reports failure instead of success for an
                // accessory that never connected.
                pendingConnections.remove(accessory)
                fireConnectionState { it.onAccessoryConnectFailure(mposError) }
            }
        })
        return accessory
    }

    /**
     * Checks a connected payment accessory against the merchant's whitelist and reports the
     * update requirement to the accessory update listeners, then runs [done] whatever the outcome;
     * only a check that broke off with an exception, so gave no verdict, hands [done] its error.
     */
    private fun checkForUpdate(accessory: AbstractPaymentAccessory, done: (MposError?) -> Unit) =
        updateAccessory(accessory, installRequiredUpdate = false, listener = object : AccessoryUpdateListener {
            // Any finished check counts as connected, whatever the requirement; for example
            // UPDATE_AVAILABLE_AND_REQUIRED still connects, since checkForUpdate passes
            // installRequiredUpdate false and nothing is installed.
            override fun onAccessoryCheckUpdateSuccess(accessory: Accessory, requirement: AccessoryUpdateRequirement) = done(null)

            override fun onAccessoryCheckUpdateFailure(accessory: Accessory, error: MposError) =
                done(error.takeIf { it.exception != null })

            override fun onAccessoryUpdateSuccess(accessory: Accessory) {}

            override fun onAccessoryUpdateFailure(accessory: Accessory, error: MposError) {}
        })

    /**
     * Checks the accessory for updates and, when the check requires one and installRequiredUpdate
     * is set, installs it. Every result goes to the registered accessory update listeners and
     * then to the given listener.
     */
    fun updateAccessory(accessory: AbstractPaymentAccessory, installRequiredUpdate: Boolean, listener: AccessoryUpdateListener?) {
        // Each event goes first to the listeners registered on the event queue; then the per-call
        // listener, which may be null, is called directly.
        val forwarding = object : AccessoryUpdateListener {
            override fun onAccessoryCheckUpdateSuccess(accessory: Accessory, requirement: AccessoryUpdateRequirement) =
                fire(AccessoryUpdateListener::class.java) { it.onAccessoryCheckUpdateSuccess(accessory, requirement) }
                    .also { listener?.onAccessoryCheckUpdateSuccess(accessory, requirement) }

            override fun onAccessoryCheckUpdateFailure(accessory: Accessory, error: MposError) =
                fire(AccessoryUpdateListener::class.java) { it.onAccessoryCheckUpdateFailure(accessory, error) }
                    .also { listener?.onAccessoryCheckUpdateFailure(accessory, error) }

            override fun onAccessoryUpdateSuccess(accessory: Accessory) =
                fire(AccessoryUpdateListener::class.java) { it.onAccessoryUpdateSuccess(accessory) }
                    .also { listener?.onAccessoryUpdateSuccess(accessory) }

            override fun onAccessoryUpdateFailure(accessory: Accessory, error: MposError) =
                fire(AccessoryUpdateListener::class.java) { it.onAccessoryUpdateFailure(accessory, error) }
                    .also { listener?.onAccessoryUpdateFailure(accessory, error) }
        }
        // The check runs through the current mAccessoryProcessor, the mock or the whitelist
        // provider depending on mode, and the same check object is later handed to the install
        // workflow.
        val updateCheck = workflowFactory.accessoryUpdateCheckWorkflowFactory.create(mAccessoryProcessor, accessory)
        // Every callback except check success passes to forwarding unchanged through delegation;
        // check success is overridden so that a required update can be chained after it is
        // reported.
        updateCheck.startUpdateCheck(object : AccessoryUpdateListener by forwarding {
            override fun onAccessoryCheckUpdateSuccess(accessory: Accessory, requirement: AccessoryUpdateRequirement) {
                forwarding.onAccessoryCheckUpdateSuccess(accessory, requirement)
                // Example: installRequiredUpdate true and status UPDATE_AVAILABLE_AND_REQUIRED
                // start an install whose results are reported after the check success; any other
                // status, or installRequiredUpdate false, ends with the check report.
                if (installRequiredUpdate &&
                    requirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
                ) {
                    // The install reports through forwarding, so its results also reach both the
                    // registered listeners and the given one.
                    workflowFactory.accessoryUpdateWorkflowFactory
                        .createPaymentProcessor(mAccessoryProcessor, accessory as AbstractPaymentAccessory, updateCheck)
                        .startUpdate(forwarding)
                }
            }
        })
    }

    /**
     * Cancelling only removes the pending mark; the connect keeps running and onSuccess
     * disconnects the accessory when it completes, while a connect that fails afterwards still
     * fires a connect failure.
     */
    override fun cancelConnectToAccessory(accessory: Accessory) {
        if (pendingConnections.remove(accessory)) {
            fireConnectionState { it.onAccessoryCancelConnectSuccess(accessory) }
        } else {
            // Reached once the connect has finished or failed, or for an accessory never connected
            // here; all of these get the same error type.
            fireConnectionState {
                it.onAccessoryCancelConnectFailure(
                    accessory, DefaultMposError(ErrorType.ACCESSORY_ALREADY_CONNECTED, "The accessory is not connecting"),
                )
            }
        }
    }

    /**
     * Goes through the same disconnect listener as a connect undone by a cancel or a failed check,
     * so all disconnects report alike.
     */
    override fun disconnectFromAccessory(accessory: Accessory) {
        (accessory as AbstractAccessory).disconnect(disconnectListener(accessory))
    }

    /**
     * On success the accessory is removed before listeners hear of it, so they see it gone; on
     * failure it stays registered.
     */
    private fun disconnectListener(accessory: AbstractAccessory) = object : SuccessFailureListener {
        override fun onSuccess(result: Any?) {
            internalReactToAccessoryDisconnect(accessory)
            fireConnectionState { it.onAccessoryDisconnectSuccess(accessory) }
        }

        override fun onFailure(mposError: MposError) {
            fireConnectionState { it.onAccessoryDisconnectFailure(accessory, mposError) }
        }
    }

    /**
     * Called from the disconnect listener's success path; it only removes the accessory from the
     * provider's accessories.
     */
    override fun internalReactToAccessoryDisconnect(abstractAccessory: AbstractAccessory) {
        removeAccessory(abstractAccessory)
    }

    private fun fireConnectionState(event: (AccessoryConnectionStateListener) -> Unit) =
        fire(AccessoryConnectionStateListener::class.java, event)

    /**
     * Wraps the lambda into a ListenerDispatcher for the internal event queue; the class argument
     * picks which registered listeners receive it.
     */
    private fun <T : MposListener> fire(type: Class<T>, event: (T) -> Unit) =
        mInternalEventQueue.fire(type, object : ListenerDispatcher<T>() {
            override fun dispatch(listener: T) = event(listener)
        })

    /**
     * In mock mode the mock answers, and its callback's parameters are forwarded as received;
     * otherwise each call builds a new list service.
     */
    override fun queryTransactions(filterParameters: FilterParameters, ascending: Boolean, offset: Int, limit: Int) {
        if (mProviderMode == ProviderMode.MOCK) {
            mTransactionQueryProcessor.queryTransactions(filterParameters, ascending, offset, limit, object : AbstractTransactionProvider.TransactionFilterCallback {
                override fun success(parameters: FilterParameters, ascending: Boolean, offset: Int, limit: Int, transactions: List<Transaction>) =
                    fire(QueryTransactionsListener::class.java) { it.onQueryTransactionsSuccess(parameters, ascending, offset, limit, transactions) }

                override fun failure(parameters: FilterParameters, ascending: Boolean, offset: Int, limit: Int, error: MposError) =
                    fire(QueryTransactionsListener::class.java) { it.onQueryTransactionsFailure(parameters, ascending, offset, limit, error) }
            })
            return
        }
        GetTransactionListService(
            mPlatformToolkit.deviceInformation, providerOptions, httpServiceWrapper,
            filterParameters, ascending, offset, limit, receiptParameters,
        ).getTransactionList(object : HttpServiceListener<BackendTransactionListResponseDTO> {
            override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendTransactionListResponseDTO) {
                // A response without data counts as an empty list, so success fires with zero
                // transactions rather than failure.
                val transactions = response.data.orEmpty().map { dtoConversionHelper.createTransactionFromBackendTransactionDTO(it) }
                fire(QueryTransactionsListener::class.java) {
                    // The listener gets the original request values back, so it can match the
                    // result to its query.
                    it.onQueryTransactionsSuccess(filterParameters, ascending, offset, limit, transactions)
                }
            }

            override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                fire(QueryTransactionsListener::class.java) {
                    it.onQueryTransactionsFailure(filterParameters, ascending, offset, limit, error)
                }
            }
        })
    }

    override fun lookupTransactionWithTransactionIdentifier(transactionIdentifier: String) {
        if (mProviderMode == ProviderMode.MOCK) {
            // The mock gets no locale, and its capabilities are dropped because the listener has
            // no place for them.
            mTransactionQueryProcessor.lookupTransaction(transactionIdentifier, null, object : TransactionIdLookupListener {
                override fun success(identifier: String, transaction: Transaction, capabilities: AdditionalAccessoryCapabilities) =
                    fire(TransactionLookupWithTransactionIdentifierListener::class.java) {
                        it.onTransactionLookupWithTransactionIdentifierSuccess(identifier, transaction)
                    }

                override fun failure(identifier: String, error: MposError) =
                    fire(TransactionLookupWithTransactionIdentifierListener::class.java) {
                        it.onTransactionLookupWithTransactionIdentifierFailure(identifier, error)
                    }
            })
            return
        }
        // Outside mock mode the lookup uses the online processor with the provider's locale, and
        // reports the requested identifier rather than one taken from the result.
        mTransactionProcessor.lookupTransaction(transactionIdentifier, sLocale, object : TransactionCallback {
            override fun onSuccess(lookupSuccessTransaction: Transaction) {
                fire(TransactionLookupWithTransactionIdentifierListener::class.java) {
                    it.onTransactionLookupWithTransactionIdentifierSuccess(transactionIdentifier, lookupSuccessTransaction)
                }
            }

            override fun onError(error: MposError) {
                fire(TransactionLookupWithTransactionIdentifierListener::class.java) {
                    it.onTransactionLookupWithTransactionIdentifierFailure(transactionIdentifier, error)
                }
            }
        })
    }

    override fun sendCustomerReceiptForTransaction(transactionIdentifier: String, emailAddress: String) {
        if (mProviderMode == ProviderMode.MOCK) {
            // The mock receives only the identifier; the email address is not passed to it.
            mTransactionQueryProcessor.requestReceipt(transactionIdentifier, null, object : AbstractTransactionProvider.ReceiptListener {
                override fun success(identifier: String) =
                    fire(SendCustomerReceiptListener::class.java) { it.onCustomerReceiptSendSuccess(identifier) }

                override fun failure(identifier: String, error: MposError) =
                    fire(SendCustomerReceiptListener::class.java) { it.onCustomerReceiptSendFailure(identifier, error) }
            })
            return
        }
        // Each call builds a new receipt service with the address and the current receipt
        // parameters.
        SendReceiptService(
            mPlatformToolkit.deviceInformation, providerOptions, httpServiceWrapper,
            transactionIdentifier, emailAddress, receiptParameters,
        ).sendReceipt(object : HttpServiceListener<Any?> {
            // The response body is ignored; any success reports the requested identifier.
            override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: Any?) {
                fire(SendCustomerReceiptListener::class.java) {
                    it.onCustomerReceiptSendSuccess(transactionIdentifier)
                }
            }

            override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) {
                fire(SendCustomerReceiptListener::class.java) {
                    it.onCustomerReceiptSendFailure(transactionIdentifier, error)
                }
            }
        })
    }

    companion object {
        /**
         * One instance for the class, shared by every DefaultProvider, so a change made through
         * one provider applies to all.
         */
        private val providerLocalConfiguration = ProviderLocalConfiguration()

        /**
         * The settings of this device that apply to every provider.
         */
        @JvmStatic
        fun getProviderLocalConfiguration(): ProviderLocalConfiguration = providerLocalConfiguration
    }
}
