package io.mpos.transactions.parameters;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Contains parameters necessary to create transactions.
 */
public interface TransactionParameters extends Serializable {

    /**
     * Tells which builder produced the parameters. Both refund builders map to REFUND; a
     * standalone refund differs only by having no referenced transaction identifier.
     */
    enum Type {
        CHARGE, REFUND, CAPTURE, TIP_ADJUST, ACTIVATION, BALANCE_INQUIRY, CASHOUT, VERIFICATION, INCREMENTAL_AUTHORIZATION
    }

    /**
     * Holds no state. Every method returns a fresh builder, so one Builder can serve many
     * transactions.
     */
    class Builder {

        /**
         * Creates a new incremental authorization.
         */
        @Deprecated
        public IncrementalAuthorizationBuilder incrementalAuthorization(String transactionIdentifier) {
            // Amount and currency stay null unless amountAndCurrency is called on the returned
            // builder.
            return new IncrementalAuthorizationBuilder(transactionIdentifier);
        }

        /**
         * Creates a new incremental authorization.
         * @param transactionIdentifier identifier of the referenced transaction
         * @param amount transaction amount
         * @param currency currency
         */
        public IncrementalAuthorizationBuilder incrementalAuthorization(String transactionIdentifier, BigDecimal amount, Currency currency) {
            return new IncrementalAuthorizationBuilder(transactionIdentifier, amount, currency);
        }

        /**
         * Creates a new refund.
         */
        public RefundBuilder refund(String transactionIdentifier) {
            // Refunds an existing transaction identified by transactionIdentifier. The overload
            // taking an amount and currency instead creates a standalone refund with no referenced
            // transaction.
            return new RefundBuilder(transactionIdentifier);
        }

        /**
         * Creates a new refund.
         * @param amount transaction amount
         * @param currency currency
         */
        public StandaloneRefundBuilder refund(BigDecimal amount, Currency currency) {
            return new StandaloneRefundBuilder(amount, currency);
        }

        /**
         * Creates activation transaction parameters.
         */
        public ActivationBuilder activation(BigDecimal amount, Currency currency) {
            return new ActivationBuilder(amount, currency);
        }

        /**
         * Creates tip adjust transaction parameters.
         */
        public TipAdjustBuilder adjustTip(String transactionIdentifier, BigDecimal amount, Currency currency) {
            return new TipAdjustBuilder(transactionIdentifier, amount, currency);
        }

        /**
         * Creates a new balance inquiry.
         */
        public BalanceInquiryBuilder balanceInquiry() {
            // The built parameters carry no amount or currency; both stay null.
            return new BalanceInquiryBuilder();
        }

        /**
         * Creates a new capture.
         */
        public CaptureBuilder capture(String transactionIdentifier) {
            return new CaptureBuilder(transactionIdentifier);
        }

        /**
         * Creates a new cashout.
         */
        public CashoutBuilder cashout() {
            // As with balanceInquiry, amount and currency stay null in the built parameters.
            return new CashoutBuilder();
        }

        /**
         * Creates charge transaction parameters.
         */
        public ChargeBuilder charge(BigDecimal amount, Currency currency) {
            return new ChargeBuilder(amount, currency);
        }

        /**
         * Creates verification transaction parameters.
         */
        public VerificationBuilder verification(Currency currency) {
            // Takes only a currency, because VerificationBuilder fixes the amount at zero.
            return new VerificationBuilder(currency);
        }
    }

    /**
     * @return The transaction's primary amount
     */
    BigDecimal getAmount();

    /**
     * @return The application fee
     */
    @Deprecated(forRemoval = true)
    BigDecimal getApplicationFee();

    /**
     * @return The optional cashback amount, as part of a charge
     */
    BigDecimal getCashbackAmount();

    /**
     * @return The transaction currency
     */
    Currency getCurrency();

    /**
     * @return Any custom/external identifiers that is associated with this transaction, e.g. an external order id, invoice ID etc.
     */
    String getCustomIdentifier();

    /**
     * @return The included tip amount (if specified), as part of the transaction parameters.
     */
    BigDecimal getIncludedTipAmount();

    /**
     * @return Any metadata key/value pair to be associated with the transaction. It may contain your application-specific information.
     */
    Map<String, String> getMetadata();

    /**
     * @return The type of the transaction parameters object
     */
    Type getParametersType();

    /**
     * @return The transaction identifier of the original transaction, in case of capture or refund, the identifier of the charge transaction related to these.
     */
    String getReferencedTransactionIdentifier();

    /**
     * @return The transaction scheme
     */
    PaymentDetailsScheme getScheme();

    /**
     * The statement descriptor represents the value that shows up on customer's statements
     *
     * @return The statement descriptor text for the transaction
     */
    @Deprecated(forRemoval = true)
    String getStatementDescriptor();

    /**
     * @return The subject, i.e. a transaction summary
     */
    String getSubject();

    /**
     * @return The transaction type
     */
    TransactionType getType();

    /**
     * @return The transaction workflow type
     */
    TransactionWorkflowType getWorkflow();

    /**
     * @return The transaction workflow configuration
     */
    WorkflowConfiguration getWorkflowConfiguration();

    /**
     * @return True if the transaction is captured automatically
     */
    boolean isAutoCapture();

    /**
     * @return True if tip adjustment is allowed, false otherwise
     */
    boolean isTipAdjustable();
}
