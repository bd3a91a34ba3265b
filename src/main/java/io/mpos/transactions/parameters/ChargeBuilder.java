package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Builds CHARGE parameters. Defaults are auto-capture on, not tip adjustable, and the default POS
 * workflow configuration. Unlike the gift-card builders, metadata starts as null, not as an empty
 * map.
 */
public class ChargeBuilder {

    final TransactionType type;
    boolean autoCapture;
    boolean tipAdjustable;
    BigDecimal amount;
    Currency currency;
    PaymentDetailsScheme scheme;
    BigDecimal applicationFee;
    BigDecimal includedTipAmount;
    BigDecimal cashbackAmount;
    WorkflowConfiguration workflowConfiguration;
    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    /**
     * Sets the same defaults as the public constructor but leaves amount and currency null. Keep
     * both constructors' defaults in step.
     */
    private ChargeBuilder() {
        this.type = TransactionType.CHARGE;
        this.autoCapture = true;
        this.tipAdjustable = false;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);
    }

    ChargeBuilder(BigDecimal amount, Currency currency) {
        this.type = TransactionType.CHARGE;
        this.autoCapture = true;
        this.tipAdjustable = false;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);

        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Sets the workflow to the default configuration of the given workflow type.
     * <p>
     * Sending <code>null</code> as <code>workflowType</code> is not valid (it will lead to an error).
     *
     * @param workflowType The workflow type. By default <code>TransactionWorkflowType.POS</code>.
     * @return This <code>ChargeBuilder</code> instance.
     */
    public ChargeBuilder workflow(TransactionWorkflowType workflowType) {
        // Rejects null here with PARAMETER_INVALID, so a missing configuration fails at the call
        // site and not at build time.
        if (workflowType == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        // Replaces any configuration set earlier, including one given through
        // workflow(WorkflowConfiguration). The last call wins.
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(workflowType);
        return this;
    }

    /**
     * Sets the workflow configuration.
     * <p>
     * Sending <code>null</code> as <code>configuration</code> is not valid (it will lead to an error).
     *
     * @param configuration The workflow configuration. By default the default configuration of <code>TransactionWorkflowType.POS</code>.
     * @return This <code>ChargeBuilder</code> instance.
     */
    public ChargeBuilder workflow(WorkflowConfiguration configuration) {
        if (configuration == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'configuration' must not be null");
        }
        // Stored as given, with no copy and no check against the other builder fields.
        this.workflowConfiguration = configuration;
        return this;
    }

    @Deprecated(forRemoval = true)
    public ChargeBuilder applicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
        return this;
    }

    /**
     * Sets if the transaction is auto-captured or requires to be manually captured later on.
     *
     * @param autoCapture `true` for auto-capture, `false` for manual capture.
     * @return This `ChargeBuilder` instance.
     */
    public ChargeBuilder autoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
        return this;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    /**
     * Sets a custom identifier. A custom identifier is a client unique identifier of a transaction
     * (e.g., Order ID, Invoice ID).
     * @param customIdentifier A custom identifier.
     * @return This `ChargeBuilder` instance.
     */
    public ChargeBuilder customIdentifier(String customIdentifier) {
        // Validation runs before assignment. A rejected identifier leaves the earlier one in
        // place.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Sets the included tip amount.
     *
     * @param tipAmount The included tip amount.
     * @return This <code>ChargeBuilder</code> instance.
     */
    public ChargeBuilder includedTipAmount(BigDecimal tipAmount) {
        // Not checked here. Null, negative or amounts larger than the charge amount are stored as
        // given. The same holds for withCashback and applicationFee.
        this.includedTipAmount = tipAmount;
        return this;
    }

    public ChargeBuilder metadata(Map<String, String> metadata) {
        // Stored by reference. Null is accepted and is also the value when this is never called.
        this.metadata = metadata;
        return this;
    }

    /**
     * Null is accepted and is the default.
     */
    public ChargeBuilder scheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
        return this;
    }

    @Deprecated(forRemoval = true)
    public ChargeBuilder statementDescriptor(String statementDescriptor) {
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
     * @return This <code>ChargeBuilder</code> instance.
     */
    public ChargeBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Sets if the transaction is tip adjustable.
     *
     * @param tipAdjustable <code>true</code> for tip adjustable, <code>false</code> for not tip adjustable.
     * @return This <code>ChargeBuilder</code> instance.
     */
    public ChargeBuilder tipAdjustable(boolean tipAdjustable) {
        this.tipAdjustable = tipAdjustable;
        return this;
    }

    /**
     * Sets the cashback amount.
     *
     * @param cashbackAmount The cashback amount.
     * @return This <code>ChargeBuilder</code> instance.
     */
    public ChargeBuilder withCashback(BigDecimal cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
        return this;
    }
}
