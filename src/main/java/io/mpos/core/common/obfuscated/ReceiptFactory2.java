package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.transactions.receipts.Receipt;

import java.util.Locale;

/**
 * Builds the customer and merchant receipts of a transaction in the given locale.
 */
public interface ReceiptFactory2 {

    Receipt createCustomerReceipt(Locale locale, Transaction transaction);

    Receipt createMerchantReceipt(Locale locale, Transaction transaction);
}
