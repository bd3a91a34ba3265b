package io.mpos.transactions.parameters;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds gift-card CASHOUT parameters with no amount or currency. Both type and workflow are final
 * and set only here.
 */
public class CashoutBuilder {
    final TransactionType type;
    final TransactionWorkflowType workflow;
    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    CashoutBuilder() {
        this.type = TransactionType.CASHOUT;
        this.workflow = TransactionWorkflowType.GIFT_CARD;
        this.metadata = new HashMap<>();
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    /**
     * Sets a custom identifier. A custom identifier is a client unique identifier of a transaction
     * (e.g., Order ID, Invoice ID).
     * @param customIdentifier A custom identifier.
     * @return This `CashoutBuilder` instance
     */
    public CashoutBuilder customIdentifier(String customIdentifier) {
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
     * @return This <code>CashoutBuilder</code> instance.
     */
    public CashoutBuilder metadata(Map<String, String> metadata) {
        // Stored by reference, not copied. A null argument replaces the empty default map with
        // null.
        this.metadata = metadata;
        return this;
    }

    @Deprecated(forRemoval = true)
    public CashoutBuilder statementDescriptor(String statementDescriptor) {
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
     * @return This <code>CashoutBuilder</code> instance.
     */
    public CashoutBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

}
