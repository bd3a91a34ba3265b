/*
 * Entry-point interface for an integrator. startTransaction overloads begin a payment either from
 * new TransactionParameters or from a session identifier. They run either on an accessory,
 * reporting to a TransactionProcessListener variant, or against an account, reporting to a basic
 * listener that has no selection callbacks. Print methods return a PrintingProcess that reports to
 * a PrintingProcessListener, and readCard and startBarcodeScan return their own process handles.
 * Getters expose the accessibility, accessory, offline and transaction modules, and setters
 * configure locale, receipt line length and merchant credentials.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.PrintLayout;

import java.util.Locale;

/**
 * Entry point for an integrator: starts transactions, prints receipts, reads cards and gives
 * access to the transaction, accessory, offline and accessibility modules.
 */
public interface TransactionProvider {

    /**
     * Same as the next overload, plus TransactionProcessParameters for the process; the
     * registration listener also hears onRegistered.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessWithRegistrationListener listener);

    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessWithRegistrationListener listener);

    /**
     * Account payment without an accessory. The basic listener has no application, DCC, language
     * or signature callbacks, so none of those can be asked.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener);

    /**
     * Session overloads take a session identifier in place of TransactionParameters. With an
     * accessory, they report to a plain TransactionProcessListener, which has no onRegistered.
     */
    TransactionProcess startTransaction(String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessListener listener);

    TransactionProcess startTransaction(String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessListener listener);

    TransactionProcess startTransaction(String sessionIdentifier, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener);

    /**
     * Amends an existing transaction described by the parameters, reporting through the basic
     * listener without selection callbacks.
     */
    TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener);

    PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener);

    /**
     * The overloads without isDuplicate leave that flag to the implementation.
     */
    PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean isDuplicate);

    PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener);

    PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean isDuplicate);

    /**
     * Prints a caller-built PrintLayout instead of a stored transaction's receipt.
     */
    PrintingProcess customPrint(PrintLayout printLayout, AccessoryParameters accessoryParameters, PrintingProcessListener listener);

    CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener listener);

    BarcodeScanProcess startBarcodeScan(AccessoryParameters accessoryParameters, StartScanParameters startScanParameters, BarcodeScanProcessListener listener);

    /**
     * Returns nothing to wait on; all progress and the result arrive through the listener.
     */
    void synchronizeConfiguration(SynchronizeConfigurationProcessListener listener);

    AccessibilityModule getAccessibilityModule();

    AccessoryModule getAccessoryModule();

    LocalizationToolbox getLocalizationToolbox();

    String getMerchantIdentifier();

    OfflineModule getOfflineModule();

    TransactionModule getTransactionModule();

    void setLocale(Locale locale);

    void setMaxReceiptLineLength(int maxReceiptLineLength);

    void setMerchantCredentials(String merchantIdentifier, String merchantSecret);

    /**
     * This overload also chooses the ProviderMode; the two-argument one leaves the mode to the
     * implementation.
     */
    void setMerchantCredentials(ProviderMode providerMode, String merchantIdentifier, String merchantSecret);
}
