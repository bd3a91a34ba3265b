package io.mpos.transactions.parameters;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds gift-card BALANCE_INQUIRY parameters with no amount or currency. The workflow is final
 * and always GIFT_CARD.
 */
public class BalanceInquiryBuilder {
    final TransactionWorkflowType workflow;
    TransactionType type;
    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    BalanceInquiryBuilder() {
        this.workflow = TransactionWorkflowType.GIFT_CARD;
        this.type = TransactionType.BALANCE_INQUIRY;
        this.metadata = new HashMap<>();
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    /**
     * Sets a custom identifier. A custom identifier is a client unique identifier of a transaction
     * (e.g., Order ID, Invoice ID).
     * @param customIdentifier A custom identifier.
     * @return This `BalanceInquiryBuilder` instance
     */
    public BalanceInquiryBuilder customIdentifier(String customIdentifier) {
        // Validation runs before assignment. A rejected identifier leaves the earlier one in
        // place.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Sets a map of key value pairs with metadata associated with the transaction.
     * <p>
     * Setting this property replaces a previously set metadata map.
     *
     * @param metadata The metadata.
     * @return This <code>BalanceInquiryBuilder</code> instance.
     */
    public BalanceInquiryBuilder metadata(Map<String, String> metadata) {
        // Unlike ActivationBuilder, the map is stored by reference, not copied. A null argument
        // replaces the empty default with null.
        this.metadata = metadata;
        return this;
    }

    @Deprecated(forRemoval = true)
    public BalanceInquiryBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * Sets a transaction subject.
     * A subject can be used to store a description of the goods or services, e.g.
     * <code>Conference Ticket</code> or <code>Deluxe Package: Room Service (7 days), Pool Access (7 days),
     * Gym Access (7 days)</code>.
     *
     * @param subject A transaction subject.
     * @return This <code>BalanceInquiryBuilder</code> instance.
     */
    public BalanceInquiryBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

}
