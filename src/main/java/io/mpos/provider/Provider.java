/*
 * Defines the operations an integrator runs against the backend and the accessories, along with
 * the listener registries that receive their outcomes. The operations return nothing, except
 * connectToAccessory. Success or failure is delivered later through the matching listener
 * interface, so the listener should be registered before the operation is started. Each listener
 * type has its own add and remove pair. connectToAccessory does return the accessory being
 * connected, but its outcome still arrives through the connection state listeners.
 */
package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SDK's connection to the backend for one merchant: runs transaction operations and reports
 * their results to the registered listeners.
 */
public interface Provider {

    Set<Accessory> getAccessories();

    LocalizationToolbox getLocalizationToolbox();

    ProviderMode getProviderMode();

    EnumSet<TransactionAction> getSupportedActions();

    /**
     * Changes the locale. getLocalizationToolbox exposes formatting that depends on a locale.
     */
    void setLocale(Locale locale);

    /**
     * Starts connecting; the outcome goes to the accessory connection state listeners.
     *
     * @return the accessory being connected
     */
    Accessory connectToAccessory(AccessoryParameters accessoryParameters);

    /**
     * Pass the accessory that connectToAccessory returned. AccessoryConnectionStateListener has
     * onAccessoryCancelConnectSuccess and onAccessoryCancelConnectFailure, and both carry the
     * accessory.
     */
    void cancelConnectToAccessory(Accessory accessory);

    /**
     * The matching callbacks are onAccessoryDisconnectSuccess and onAccessoryDisconnectFailure,
     * and each names the accessory.
     */
    void disconnectFromAccessory(Accessory accessory);

    /**
     * Pages through matching transactions: offset is how many to skip and limit the most to
     * return. For example, offset 20 with limit 10 asks for the third page of ten. ascending picks
     * the sort direction. QueryTransactionsListener echoes offset and limit back with the result.
     */
    void queryTransactions(FilterParameters filterParameters, boolean ascending, int offset, int limit);

    /**
     * TransactionLookupWithTransactionIdentifierListener receives the identifier asked for along
     * with the result, so answers to several lookups can be matched to their requests.
     */
    void lookupTransactionWithTransactionIdentifier(String transactionIdentifier);

    /**
     * SendCustomerReceiptListener is keyed by the transaction identifier only; its callbacks do
     * not carry the email address.
     */
    void sendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress);

    /**
     * From here on, each add and remove pair manages the listeners of one interface.
     */
    void addAccessoryComponentListener(AccessoryComponentListener listener);

    void removeAccessoryComponentListener(AccessoryComponentListener listener);

    void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);

    void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);

    void addAccessoryProvisionListener(AccessoryProvisionListener listener);

    void removeAccessoryProvisionListener(AccessoryProvisionListener listener);

    void addAccessoryUpdateListener(AccessoryUpdateListener listener);

    void removeAccessoryUpdateListener(AccessoryUpdateListener listener);

    void addCaptureTransactionListener(CaptureTransactionListener listener);

    void removeCaptureTransactionListener(CaptureTransactionListener listener);

    void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener);

    void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener);

    void addProviderComponentListener(ProviderComponentListener listener);

    void removeProviderComponentListener(ProviderComponentListener listener);

    void addQueryTransactionsListener(QueryTransactionsListener listener);

    void removeQueryTransactionsListener(QueryTransactionsListener listener);

    void addSendCustomerReceiptListener(SendCustomerReceiptListener listener);

    void removeSendCustomerReceiptListener(SendCustomerReceiptListener listener);

    void addTipAdjustTransactionListener(TipAdjustTransactionListener listener);

    void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener);

    void addTransactionListener(TransactionListener listener);

    void removeTransactionListener(TransactionListener listener);

    void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener);

    void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener);

    void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener);

    void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener);

    /**
     * The listener interface is RefundTransactionListener, while these method names say
     * TransactionRefund.
     */
    void addTransactionRefundListener(RefundTransactionListener listener);

    void removeTransactionRefundListener(RefundTransactionListener listener);

    void addTransactionRegisterListener(TransactionRegisterListener listener);

    void removeTransactionRegisterListener(TransactionRegisterListener listener);
}
