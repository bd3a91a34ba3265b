/*
 * Read-only view of one payment transaction, covering its amounts, currency, identifiers, state
 * and status, receipts, card and payment details, and error. Tipping parameters are its only
 * settable part.
 */
package io.mpos.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.TimeZone;

public interface Transaction {
    boolean canBeAborted();

    AccessoryDetails getAccessoryDetails();

    BigDecimal getAmount();

    CardDetails getCardDetails();

    ClearingDetails getClearingDetails();

    TimeZone getCreatedTimeZone();

    long getCreatedTimestamp();

    Currency getCurrency();

    String getCustomIdentifier();

    Receipt getCustomerReceipt();

    DccDetails getDccDetails();

    TransactionDetails getDetails();

    MposError getError();

    GiftCardDetails getGiftCardDetails();

    String getGroupIdentifier();

    String getIdentifier();

    IncrementalAuthorizationDetails getIncrementalAuthorizationDetails();

    Receipt getMerchantReceipt();

    TransactionMode getMode();

    PaymentDetails getPaymentDetails();

    ProcessingDetails getProcessingDetails();

    String getReferencedTransactionIdentifier();

    RefundDetails getRefundDetails();

    String getSessionIdentifier();

    ShopperDetails getShopperDetails();

    TransactionState getState();

    /**
     * Marked for removal, so new callers should not depend on it.
     */
    @Deprecated(forRemoval = true)
    String getStatementDescriptor();

    TransactionStatus getStatus();

    TransactionStatusDetails getStatusDetails();

    String getSubject();

    TippingParameters getTippingParameters();

    TransactionType getType();

    TransactionVerificationResults getVerificationResults();

    boolean isCaptured();

    /**
     * The only member that changes the transaction. Every other member is a getter or one of the
     * canBeAborted and isCaptured queries.
     */
    void setTippingParameters(TippingParameters parameters);
}
