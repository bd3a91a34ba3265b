/*
 * Registration, void and lookup share the MockState. registerTransaction stores a fresh
 * transaction as the last state, and voidTransaction replaces it with one marked by a VOID call. A
 * later lookup by identifier under APPROVE_DURING_VOID reads that state back. Execution and
 * finalization set the status and status code on the transaction object they are given and attach
 * receipts, while the lookups create new transactions from fixed parameters. Receipts always use
 * the provider's locale, never the locale arguments.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockCallType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.mock.MockTransactionState;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Transaction provider that builds transactions from GatewayBehavior and TransactionMode. Every
 * call finishes on a background thread after a MockDelay wait. It also registers and processes
 * the card transactions of the mock mode: the last one registered is the mock state's transaction.
 */
public class MockTransactionProvider extends AbstractTransactionProvider implements TransactionProcessor {

    @SuppressWarnings("unused")
    private static final String tag = "R";

    private final MockConfiguration configuration;
    private final MockDelay delay;
    /**
     * Holds only the last transaction state, so each registration or void overwrites the one
     * before it.
     */
    private final MockState state;
    /**
     * Builds the DefaultTransaction for each registration and lookup.
     */
    private TransactionFactory transactionFactory;
    /**
     * Builds both customer and merchant receipts for attachReceipts.
     */
    private ReceiptFactory receiptFactory;
    /**
     * Chooses ACCEPTED in OFFLINE mode and APPROVED otherwise for successes, and picks the error
     * type a failing lookup reports.
     */
    private TransactionMode mode;

    public MockTransactionProvider(MockConfiguration configuration, Provider provider, TransactionMode mode, MockDelay delay, MockState state) {
        super(provider);
        this.configuration = configuration;
        this.delay = delay;
        this.state = state;
        this.transactionFactory = new TransactionFactory();
        this.receiptFactory = new ReceiptFactory();
        this.mode = mode;
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, boolean fetchReceipts, int offset, int limit, TransactionFilterCallback transactionFilterCallback) {
        // The filter, paging values and receipt flag are passed through to the callback; the
        // paging values do not limit the single transaction returned.
        Task.callInBackground(() -> completeTransactionLookup(transactionFilterCallback, filterParameters, fetchReceipts, offset, limit));
    }

    @Override
    public void lookupTransaction(String transactionId, String accessoryFamilyIds, TransactionIdLookupListener transactionIdLookupListener) {
        // The accessory family identifiers are not read.
        Task.callInBackground(() -> completeTransactionIdLookup(transactionIdLookupListener, transactionId));
    }

    @Override
    public void requestReceipt(String transactionId, String configurationIdentifier, ReceiptListener receiptListener) {
        Task.callInBackground(() -> completeReceiptSend(receiptListener, transactionId));
    }

    /**
     * Registers a transaction for the parameters under a new identifier.
     */
    public void registerTransaction(TransactionParameters parameters, AccessoryDetails accessoryDetails, TransactionLocalRegistrationService.RegistrationListener listener) {
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // A random UUID string serves as the identifier, so two registrations with the same
            // parameters get different identifiers.
            DefaultTransaction transaction = transactionFactory.createTransaction(parameters, accessoryDetails, UUID.randomUUID().toString(), mode);
            // Stored before the listener runs, replacing any earlier state, including one that
            // recorded a VOID.
            state.setLastTransactionState(new MockTransactionState(transaction));
            listener.onRegistered(transaction);
            return null;
        });
    }

    @Override
    public void executeTransaction(Transaction transaction, Locale locale, TransactionResultListener listener) {
        // The locale argument is ignored; receipts use the provider's locale.
        completeInBackground(transaction, listener::onSuccess);
    }

    @Override
    public void finalizeTransaction(Transaction transaction, Locale locale, TransactionStatusListener listener) {
        completeInBackground(transaction, listener::onSuccess);
    }

    /** After the short delay, the transaction's outcome (see completeProcessing) goes to onSuccess. */
    private void completeInBackground(Transaction transaction, Consumer<Transaction> onSuccess) {
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // The cast requires a DefaultTransaction. Anything else throws inside the task, and
            // the listener is not called.
            onSuccess.accept(completeProcessing((DefaultTransaction) transaction));
            return null;
        });
    }

    /**
     * The void is recorded on the mock state, where APPROVE_DURING_VOID looks for it.
     */
    @Override
    public void voidTransaction(Transaction transaction, Locale locale, VoidTransactionCallback callback) {
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            // The singleton list records exactly one call, VOID.
            state.setLastTransactionState(new MockTransactionState(transaction, Collections.singletonList(MockCallType.VOID)));
            // The transaction is handed back as given; the void does not change its status.
            callback.success(transaction);
            return null;
        });
    }

    /**
     * DECLINE declines; any other behaviour approves (accepts when offline), as the lookups do.
     * The receipts are built from the outcome.
     */
    private DefaultTransaction completeProcessing(DefaultTransaction transaction) {
        boolean declined = configuration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE;
        // Example: any behavior other than DECLINE gives ACCEPTED in OFFLINE mode and APPROVED in
        // any other mode, each with the APPROVED code. DECLINE gives DECLINED with the
        // card-or-terminal-declined code in every mode.
        transaction.setStatus(declined ? TransactionStatus.DECLINED : mode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
        transaction.getStatusDetails().setCode(declined ? TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED : TransactionStatusDetailsCodes.APPROVED);
        attachReceipts(currentLocale(), transaction);
        return transaction;
    }

    private Object completeTransactionLookup(TransactionFilterCallback transactionFilterCallback, FilterParameters filterParameters, boolean fetchReceipts, int offset, int limit) {
        delay.waitDelayShort();
        // ERROR_DURING_LOOKUP fails both lookups. The error type depends on the mode:
        // TRANSACTION_REFERENCE_NOT_FOUND when offline, SERVER_ERROR otherwise.
        if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
            ErrorType errorType = mode == TransactionMode.OFFLINE ? ErrorType.TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
            transactionFilterCallback.failure(filterParameters, fetchReceipts, offset, limit, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
        } else {
            List<Transaction> transactions = new ArrayList<>();
            // Built from fixed parameters plus the filter's custom identifier, so a query always
            // yields exactly one transaction that echoes that identifier.
            TransactionParameters transactionParameters = new TransactionParameters.Builder().charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR).subject("mock subject").customIdentifier(filterParameters.getCustomIdentifier()).build();
            // No accessory details and a null identifier are passed to the factory.
            DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, null, null, mode);
            // DECLINE and the other behaviors do not affect a query; only ERROR_DURING_LOOKUP
            // changes its outcome.
            transaction.setStatus(mode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
            // Receipts are attached only when requested, unlike the identifier lookup, which
            // always attaches them.
            if (fetchReceipts) {
                attachReceipts(currentLocale(), transaction);
            }
            transactions.add(transaction);
            transactionFilterCallback.success(filterParameters, fetchReceipts, offset, limit, transactions);
        }
        return null;
    }

    private Void completeTransactionIdLookup(TransactionIdLookupListener transactionIdLookupListener, String transactionId) {
        delay.waitDelayShort(Breakpoint.LOOKUP_TRANSACTION_WITH_TRANSACTION_ID);

        if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
            ErrorType errorType = mode == TransactionMode.OFFLINE ? ErrorType.TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
            transactionIdLookupListener.failure(transactionId, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
        } else {
            // The custom identifier here is fixed rather than taken from the caller.
            TransactionParameters transactionParameters = new TransactionParameters.Builder().charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR).subject("mock subject").customIdentifier("mockcustomIdentifier").build();
            // The caller's identifier is reused, so the returned transaction carries the
            // identifier that was asked for.
            DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, null, transactionId, mode);
            switch (configuration.getGatewayBehavior()) {
                case DECLINE:
                    transaction.setStatus(TransactionStatus.DECLINED);
                    break;
                case APPROVE_DURING_VOID:
                    MockTransactionState lastTransactionState = state.getLastTransactionState();
                    // Approves only when the last recorded state came from voidTransaction; after
                    // a registration, or with no state at all, the status stays PENDING. Example:
                    // a void followed by a lookup gives APPROVED online, while a registration
                    // followed by a lookup gives PENDING.
                    if (lastTransactionState != null && lastTransactionState.getCalls().contains(MockCallType.VOID)) {
                        transaction.setStatus(mode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                    } else {
                        transaction.setStatus(TransactionStatus.PENDING);
                    }
                    break;
                case ERROR_DURING_LOOKUP_TRANSACTION_ERROR:
                    // The lookup itself still succeeds; the failure travels as ERROR status with a
                    // TRANSACTION_ERROR set on the transaction.
                    transaction.setStatus(TransactionStatus.ERROR);
                    transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_FINALIZE_OR_VOID"));
                    break;
                default:
                    transaction.setStatus(mode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                    break;
            }
            // Receipts are attached in every branch of the switch, after the status is decided.
            attachReceipts(currentLocale(), transaction);

            // The additional accessory capabilities are always reported with false.
            transactionIdLookupListener.success(transactionId, transaction, new AdditionalAccessoryCapabilities(false));
        }

        return null;
    }

    private Void completeReceiptSend(ReceiptListener receiptListener, String transactionId) {
        // Only the tagged wait and the identifier echo happen here; no receipt is built or sent.
        delay.waitDelayShort(Breakpoint.SEND_CUSTOMER_RECEIPT_FOR_TRANSACTION);
        receiptListener.success(transactionId);
        return null;
    }

    private Locale currentLocale() {
        // The cast requires the provider to be a DefaultProvider.
        return ((DefaultProvider)provider).getLocale();
    }

    /**
     * Both receipts use the same locale and the transaction's current state, so this must run
     * after the status is set.
     */
    private void attachReceipts(Locale useLocale, DefaultTransaction downgradedTransaction) {
        downgradedTransaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(useLocale, downgradedTransaction));
        downgradedTransaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(useLocale, downgradedTransaction));
    }
}
