/*
 * Takes GatewayOperation requests through BaseGateway's handleRequest and drives the accessory's
 * display and card processing modules. Outcomes go back as GatewayEvents through sendResponse.
 * Three memory caches hold accessories and transaction requests by id, plus payment details.
 * Coroutines launched here and listeners reach those caches, the scope and post through the
 * companion accessors. Order of calls matters: a transaction must be started before its approval
 * can be continued, because startTransaction fills the transactions map and
 * onlineAuthorisationApproved empties it per id. An operation naming an accessory or request that
 * is not cached is dropped without any event.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.feature.BaseGateway
import io.mpos.paymentdetails.PinInformation
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.accessories.AccessoryCommunicationPlugins
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs each GatewayOperation on the accessory and reports the outcome as GatewayEvents. Connected
 * accessories are read from the accessory cache by serial number; the card transaction started for
 * a transaction id is kept until its online authorisation is answered.
 */
class TerminalGatewayImpl(
    private val platformToolkit: PlatformToolkit,
    private val accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
    private val transactionMemCache: MemoryCache<String, TransactionRequest>,
    private val paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>,
    private val scope: CoroutineScope
) : BaseGateway<GatewayOperation, GatewayEvent>(scope, "TerminalGateway"), TerminalGateway {

    /**
     * Receives this gateway; it is registered with the communication plugins in init and handed
     * out through the companion.
     */
    private val accessoryListener = DisconnectionListener(this)
    /**
     * Filled by startTransaction and emptied per id by onlineAuthorisationApproved; starting the
     * same id twice keeps only the latest transaction.
     */
    private val transactions = ConcurrentHashMap<String, DefaultTransaction>()

    init {
        // Registered during construction, so communication notices can reach the listener as soon
        // as the gateway exists.
        AccessoryCommunicationPlugins.registerListener(accessoryListener)
    }

    override suspend fun handleRequest(request: GatewayOperation) {
        when (request) {
            is GatewayOperation.ConnectToAccessory -> connect(request)
            is GatewayOperation.DisconnectFromAccessory -> accessoryMemCache.getSafe(request.accessoryId)?.disconnect(ConnectionResultListener(this, request))
            is GatewayOperation.DisplayText -> displayText(request)
            is GatewayOperation.DetectMagstripe -> detectMagstripe(request)
            is GatewayOperation.StartTransaction -> startTransaction(request)
            is GatewayOperation.OnlineAuthorisationApproved -> onlineAuthorisationApproved(request)
        }
    }

    private fun connect(operation: GatewayOperation.ConnectToAccessory) {
        // The cast requires the toolkit to build an AbstractPaymentAccessory; the accessory is
        // cached only after the connection succeeds.
        val accessory = platformToolkit.createAccessory(operation.accessoryParameters) as AbstractPaymentAccessory
        accessory.connect(object : SuccessFailureListener {
            override fun onSuccess(result: Any?) {
                // Caching is launched as a coroutine on the gateway scope because this listener
                // callback is not a suspend context.
                scope.launch { CacheConnectedAccessoryCoroutine(accessory, this@TerminalGatewayImpl, operation)(this) }
            }

            override fun onFailure(mposError: MposError) {
                // A failed connect is reported as Disconnected under the client-side id the
                // request carried.
                post(GatewayEvent.Disconnected(operation.clientSideAccessoryId))
            }
        })
    }

    private suspend fun displayText(operation: GatewayOperation.DisplayText) {
        // An accessory that is not cached gets no text and produces no event.
        val accessory = accessoryMemCache.getSafe(operation.accessoryId) ?: return
        // Approval and errors are shown as the status texts the status codes are localized under.
        val key = when (operation.terminalText) {
            GatewayOperation.DisplayText.TerminalText.REGISTERING_TRANSACTION -> LocalizationPrompt.PROCESSING_TRANSACTION.key
            GatewayOperation.DisplayText.TerminalText.TRANSACTION_APPROVED -> TransactionStatusDetailsCodes.APPROVED.name
            GatewayOperation.DisplayText.TerminalText.REMOVE_CARD -> LocalizationPrompt.REMOVE_CARD.key
            GatewayOperation.DisplayText.TerminalText.MAGSTRIPE_SWIPE -> LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT.key
            GatewayOperation.DisplayText.TerminalText.GENERIC_ERROR -> TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR.name
            GatewayOperation.DisplayText.TerminalText.TRANSACTION_ABORTING -> LocalizationPrompt.TRANSACTION_ABORTING.key
        }
        // The key is localized for this accessory into centered lines; if that yields null, an
        // empty array is sent, so the display call still happens.
        val lines = LocalizationServer.getInstance().getCenteredLocalizationArray(
            LocalizationPromptParameters.Builder(key).initFromPaymentAccessory(accessory).build()
        )
        accessory.displayModule.displayText(lines ?: arrayOf(), DisplayTextListener(this, operation))
    }

    private suspend fun detectMagstripe(operation: GatewayOperation.DetectMagstripe) {
        val accessory = accessoryMemCache.getSafe(operation.accessoryId) ?: return
        // Only the magstripe interface is opened, so a chip insert is not picked up by this
        // detection.
        accessory.cardProcessingModule.detectCardOnInterface(EnumSet.of(ActiveInterface.MAGSTRIPE), false, object : CardProcessingDetectCardListener {
            override fun success(accessory: PaymentAccessory, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?) =
                post(GatewayEvent.TransactionEvent.MagstripeCardDetected(operation.accessoryId, operation.transactionId))

            // A cancel posts no event, so the requester hears nothing back.
            override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {}

            // Any detection failure is reported with the same event as an invalid chip card.
            override fun failure(accessory: PaymentAccessory, error: MposError) =
                post(GatewayEvent.TransactionEvent.IccCardInvalid(operation.accessoryId, operation.transactionId))
        })
    }

    private suspend fun startTransaction(operation: GatewayOperation.StartTransaction) {
        val accessory = accessoryMemCache.getSafe(operation.accessoryId) ?: return
        // Both the accessory and the cached TransactionRequest must exist; otherwise nothing
        // starts and no event is posted.
        val request = transactionMemCache.getSafe(operation.transactionId) ?: return
        val transaction = TransactionMappers.createTransaction(request)
        transaction.setAccessory(accessory)
        // Stored before the card module starts, so a later onlineAuthorisationApproved for this id
        // can find it.
        transactions[operation.transactionId] = transaction
        // Most callbacks get fixed answers: identification continues, DCC is declined, the
        // language switch runs at once, and PIN updates and identified are ignored.
        val listener = object : NoOpStartTransactionListener() {
            override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
                // The transaction the card module hands back is cached, together with both ids, by
                // a coroutine on the gateway scope.
                scope.launch { OnlineAuthorizationCacheCoroutine(transaction, this@TerminalGatewayImpl, operation.transactionId, operation.accessoryId)(this) }
            }

            // Alternative card, EMV error and failure all collapse into IccCardInvalid through
            // cardInvalid.
            override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType,
                                         magstripeInformation: MagstripeInformation?, isFallback: Boolean) = cardInvalid()

            override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType,
                                  fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) = cardInvalid()

            override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) = cardInvalid()

            // Any cancel reason is reported as CardRemoved.
            override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) =
                post(GatewayEvent.TransactionEvent.CardRemoved(operation.accessoryId, operation.transactionId))

            override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {}

            override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {}

            override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction) = true

            override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) = false

            override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) =
                continueAction.run()

            private fun cardInvalid() = post(GatewayEvent.TransactionEvent.IccCardInvalid(operation.accessoryId, operation.transactionId))
        }
        // A card found while several interfaces are offered is reported, so that the payment
        // narrows the next start to the interface found.
        accessory.cardProcessingModule.startTransaction(transaction, false, PassThroughAidEvaluator(),
            EnumSet.noneOf(ProcessingOptions.Behavior::class.java), operation.interfaces) { found ->
            if (operation.interfaces.size > 1) {
                // With interfaces {ICC, MAGSTRIPE}, a chip card posts IccCardDetected; with {ICC}
                // alone nothing is posted, and NFC is never reported.
                when (found) {
                    ActiveInterface.ICC -> post(GatewayEvent.TransactionEvent.IccCardDetected(operation.accessoryId, operation.transactionId))
                    ActiveInterface.MAGSTRIPE -> post(GatewayEvent.TransactionEvent.MagstripeCardDetected(operation.accessoryId, operation.transactionId))
                    ActiveInterface.NFC -> Unit
                }
            }
            // The same listener is returned whichever interface was found, NFC included.
            listener
        }
    }

    private suspend fun onlineAuthorisationApproved(operation: GatewayOperation.OnlineAuthorisationApproved) {
        val accessory = accessoryMemCache.getSafe(operation.accessoryId) ?: return
        // remove makes approval one-shot, so a repeated approval for the same id is dropped; if
        // the accessory was missing, the return above left the entry in place.
        val transaction = transactions.remove(operation.transactionId) ?: return
        accessory.cardProcessingModule.continueTransactionWithOnlineAuthorization(transaction, true, object : CardProcessingContinueTransactionListener {
            override fun success(accessory: PaymentAccessory, transaction: Transaction) {
                // The approved transaction is cast to DefaultTransaction and cached by a coroutine
                // on the gateway scope.
                scope.launch { ApprovedTransactionCacheCoroutine(this@TerminalGatewayImpl, operation.transactionId, transaction as DefaultTransaction, operation.accessoryId)(this) }
            }

            // A failed continuation is reported as IccCardInvalid, like the other card errors.
            override fun failure(accessory: PaymentAccessory, transaction: Transaction, error: MposError) =
                post(GatewayEvent.TransactionEvent.IccCardInvalid(operation.accessoryId, operation.transactionId))
        })
    }

    /**
     * Every event leaves through BaseGateway's sendResponse.
     */
    private fun post(event: GatewayEvent) = sendResponse(event)

    /**
     * Accessors for code that is handed the gateway, such as the coroutines launched above, which
     * need its private scope, caches, listener and post.
     */
    companion object {
        fun scope(gateway: TerminalGatewayImpl): CoroutineScope = gateway.scope

        fun postEvent(gateway: TerminalGatewayImpl, event: GatewayEvent) = gateway.post(event)

        fun accessoryCache(gateway: TerminalGatewayImpl): MemoryCache<String, AbstractPaymentAccessory> = gateway.accessoryMemCache

        fun paymentDetailsCache(gateway: TerminalGatewayImpl): MemoryCache<String, PaymentDetails2> = gateway.paymentDetailsMemCache

        fun accessoryListener(gateway: TerminalGatewayImpl): AccessoryCommunicationPlugins.CommunicationListener = gateway.accessoryListener
    }
}
