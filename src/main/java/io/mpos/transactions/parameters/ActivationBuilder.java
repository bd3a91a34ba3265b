package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds gift-card ACTIVATION parameters. Workflow and type are fixed by the constructor, which
 * only this package can call.
 */
public class ActivationBuilder {
    BigDecimal amount;
    Currency currency;
    TransactionWorkflowType workflow;
    TransactionType type;
    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    private ActivationBuilder() {

    }

    ActivationBuilder(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        this.workflow = TransactionWorkflowType.GIFT_CARD;
        this.type = TransactionType.ACTIVATION;
        this.metadata = new HashMap<>();
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    /**
     * Sets a custom identifier. A custom identifier is a client unique identifier of a transaction
     * (e.g., Order ID, Invoice ID).
     * @param customIdentifier A custom identifier.
     * @return This `ActivationBuilder` instance
     */
    public ActivationBuilder customIdentifier(String customIdentifier) {
        // If validation throws, the previous identifier is kept, because assignment comes after
        // the check.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Sets a map of key value pairs with metadata associated with the transaction.
     * <p>
     * All given maps are merged into one new map, which replaces any metadata previously set.
     *
     * @param metadata The metadata.
     * @return This <code>ActivationBuilder</code> instance.
     */
    public ActivationBuilder metadata(Map<String, String>... metadata) {
        // A null array leaves metadata untouched. Calling with no arguments passes an empty array
        // and so replaces metadata with an empty map.
        if(metadata == null) {
            return this;
        }

        Map<String, String> allMetadata = new HashMap<>();

        for (Map<String, String> maps : metadata) {
            // Later maps win on duplicate keys: {a=1} then {a=2} gives a=2. A null element makes
            // putAll throw.
            allMetadata.putAll(maps);
        }

        // Always a fresh map, so later changes to the caller's maps do not reach this builder.
        this.metadata = allMetadata;
        return this;
    }

    @Deprecated(forRemoval = true)
    public ActivationBuilder statementDescriptor(String statementDescriptor) {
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
     * @return This <code>ActivationBuilder</code> instance.
     */
    public ActivationBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }
}
