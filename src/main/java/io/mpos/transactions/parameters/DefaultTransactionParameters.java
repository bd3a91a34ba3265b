/*
 * Holds the values that describe one transaction request, filled by one of the package-private
 * builder constructors, by copying another TransactionParameters, or through setters. Each builder
 * constructor stamps a fixed parametersType and copies only the fields its builder carries. Every
 * other field keeps its Java default of null or false. Most constructors turn a bare workflow type
 * into a configuration through WorkflowConfigurationKt.defaultWorkflowConfiguration, while the
 * charge and verification builders hand over a ready configuration. The getters answer the
 * TransactionParameters interface, and equals, hashCode and toString all cover the same sixteen
 * fields.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DefaultTransactionParameters implements TransactionParameters {

    /**
     * Fixed by whichever constructor built the object. Both refund builders map to REFUND, so this
     * value alone does not tell a referenced refund from a standalone one.
     */
    protected Type parametersType;
    protected BigDecimal amount;
    protected Currency currency;
    /**
     * Source of getWorkflow. setWorkflow replaces the whole configuration with a default one for
     * the given workflow type.
     */
    protected WorkflowConfiguration workflowConfiguration;
    protected TransactionType type;
    /**
     * Builder constructors and setMetadata keep the caller's map itself, so later changes to that
     * map show up here. Only the copy constructor makes its own HashMap.
     */
    protected Map<String, String> metadata;
    protected String subject;
    protected String customIdentifier;
    protected String statementDescriptor;
    /**
     * Set true by the capture, both refund and tip-adjust constructors and false for incremental
     * authorization. Charges take it from their builder, and every other builder constructor
     * leaves it false.
     */
    protected boolean autoCapture;
    /**
     * Filled by the capture, incremental authorization, referenced refund and tip-adjust
     * constructors. Standalone refunds and charges leave it null.
     */
    protected String referencedTransactionIdentifier;
    protected BigDecimal cashbackAmount;
    protected BigDecimal applicationFee;
    protected BigDecimal includedTipAmount;
    protected boolean tipAdjustable;
    protected PaymentDetailsScheme scheme;

    /**
     * Protected, so subclasses start from all-null fields, workflowConfiguration included, and
     * fill them through the setters.
     */
    protected DefaultTransactionParameters() {}

    DefaultTransactionParameters(ActivationBuilder builder) {
        this.parametersType = Type.ACTIVATION;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(builder.workflow);
        this.type = builder.type;
        this.metadata = builder.metadata;
        this.subject = builder.subject;
        this.customIdentifier = builder.customIdentifier;
        this.statementDescriptor = builder.statementDescriptor;
    }

    DefaultTransactionParameters(BalanceInquiryBuilder builder) {
        // Balance inquiry carries no amount or currency, so both stay null.
        this.parametersType = Type.BALANCE_INQUIRY;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(builder.workflow);
        this.type = builder.type;
        this.metadata = builder.metadata;
        this.subject = builder.subject;
        this.customIdentifier = builder.customIdentifier;
        this.statementDescriptor = builder.statementDescriptor;
    }

    DefaultTransactionParameters(CaptureBuilder builder) {
        this.parametersType = Type.CAPTURE;
        this.autoCapture = true;
        this.referencedTransactionIdentifier = builder.transactionIdentifier;
        this.amount = builder.amount;
        this.currency = builder.currency;
        // Capture ignores any workflow choice and is always given the POS default configuration.
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);
    }

    DefaultTransactionParameters(CashoutBuilder builder) {
        this.parametersType = Type.CASHOUT;
        // Like balance inquiry, cashout leaves amount and currency null.
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(builder.workflow);
        this.type = builder.type;
        this.metadata = builder.metadata;
        this.subject = builder.subject;
        this.customIdentifier = builder.customIdentifier;
        this.statementDescriptor = builder.statementDescriptor;
    }

    DefaultTransactionParameters(ChargeBuilder builder) {
        this.parametersType = Type.CHARGE;
        this.type = builder.type;
        this.autoCapture = builder.autoCapture;
        this.amount = builder.amount;
        this.cashbackAmount = builder.cashbackAmount;
        this.currency = builder.currency;
        this.subject = builder.subject;
        this.customIdentifier = builder.customIdentifier;
        this.statementDescriptor = builder.statementDescriptor;
        this.applicationFee = builder.applicationFee;
        this.includedTipAmount = builder.includedTipAmount;
        this.metadata = builder.metadata;
        this.tipAdjustable = builder.tipAdjustable;
        // Charges take the builder's configuration as it is, instead of a default built from a
        // workflow type.
        this.workflowConfiguration = builder.workflowConfiguration;
        this.scheme = builder.scheme;
        // A charge never references an earlier transaction.
        this.referencedTransactionIdentifier = null;
    }

    DefaultTransactionParameters(IncrementalAuthorizationBuilder builder) {
        this.parametersType = Type.INCREMENTAL_AUTHORIZATION;
        // Incremental authorizations are never auto-captured, unlike capture, refund and tip
        // adjust.
        this.autoCapture = false;
        this.type = builder.type;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(builder.workflow);
        this.referencedTransactionIdentifier = builder.transactionIdentifier;
    }

    DefaultTransactionParameters(RefundBuilder builder) {
        this.parametersType = Type.REFUND;
        this.autoCapture = true;
        this.type = builder.type;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.subject = builder.subject;
        this.customIdentifier = builder.customIdentifier;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(builder.workflow);
        this.referencedTransactionIdentifier = builder.transactionIdentifier;
    }

    DefaultTransactionParameters(StandaloneRefundBuilder builder) {
        // Shares REFUND with the referenced refund. Here referencedTransactionIdentifier stays
        // null, and application fee, statement descriptor and metadata are carried instead.
        this.parametersType = Type.REFUND;
        this.autoCapture = true;
        this.type = builder.type;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.subject = builder.subject;
        this.customIdentifier = builder.customIdentifier;
        this.statementDescriptor = builder.statementDescriptor;
        this.applicationFee = builder.applicationFee;
        this.metadata = builder.metadata;
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(builder.workflow);
    }

    DefaultTransactionParameters(TipAdjustBuilder builder) {
        this.parametersType = Type.TIP_ADJUST;
        this.autoCapture = true;
        this.referencedTransactionIdentifier = builder.transactionIdentifier;
        this.amount = builder.amount;
        this.currency = builder.currency;
        // Tip adjust, like capture, is pinned to the POS default workflow whatever the builder
        // held.
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);
    }

    /**
     * Reads every field of any TransactionParameters through its getters. Values are shared by
     * reference, including the workflow configuration, except metadata, which is handled below.
     */
    public DefaultTransactionParameters(TransactionParameters parameters) {
        this.type = parameters.getType();
        this.parametersType = parameters.getParametersType();
        this.autoCapture = parameters.isAutoCapture();
        this.amount = parameters.getAmount();
        this.cashbackAmount = parameters.getCashbackAmount();
        this.currency = parameters.getCurrency();
        this.subject = parameters.getSubject();
        this.customIdentifier = parameters.getCustomIdentifier();
        this.referencedTransactionIdentifier = parameters.getReferencedTransactionIdentifier();
        this.statementDescriptor = parameters.getStatementDescriptor();
        this.applicationFee = parameters.getApplicationFee();
        this.includedTipAmount = parameters.getIncludedTipAmount();
        this.tipAdjustable = parameters.isTipAdjustable();
        this.workflowConfiguration = parameters.getWorkflowConfiguration();
        this.scheme = parameters.getScheme();

        // A non-null source map is copied into a new HashMap, so changes to the source map do not
        // reach this object. A null map stays null.
        if (parameters.getMetadata() != null) {
            this.metadata = new HashMap<>(parameters.getMetadata());
        }
    }

    DefaultTransactionParameters(VerificationBuilder builder) {
        this.parametersType = Type.VERIFICATION;
        this.type = builder.type;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.customIdentifier = builder.customIdentifier;
        this.metadata = builder.metadata;
        // Takes the builder's configuration, which starts as the POS default there but may have
        // been replaced by a custom one.
        this.workflowConfiguration = builder.workflowConfiguration;
    }

    /**
     * Compares all sixteen fields. instanceof rather than a class check lets a subclass instance
     * equal a plain one. BigDecimal fields go through BigDecimal.equals, which counts scale, so
     * amounts 10.0 and 10.00 are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultTransactionParameters)) {
            return false;
        }
        DefaultTransactionParameters that = (DefaultTransactionParameters) o;
        if (autoCapture != that.autoCapture) {
            return false;
        }
        if (tipAdjustable != that.tipAdjustable) {
            return false;
        }
        if (parametersType != that.parametersType) {
            return false;
        }
        if (!Objects.equals(amount, that.amount)) {
            return false;
        }
        if (!Objects.equals(cashbackAmount, that.cashbackAmount)) {
            return false;
        }
        // Currency, type and scheme are compared by reference.
        if (currency != that.currency) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        if (!Objects.equals(subject, that.subject)) {
            return false;
        }
        if (!Objects.equals(customIdentifier, that.customIdentifier)) {
            return false;
        }
        if (!Objects.equals(referencedTransactionIdentifier, that.referencedTransactionIdentifier)) {
            return false;
        }
        if (!Objects.equals(statementDescriptor, that.statementDescriptor)) {
            return false;
        }
        if (!Objects.equals(applicationFee, that.applicationFee)) {
            return false;
        }
        if (!Objects.equals(includedTipAmount, that.includedTipAmount)) {
            return false;
        }
        if (!Objects.equals(metadata, that.metadata)) {
            return false;
        }
        // Called on this object's configuration directly rather than through Objects.equals, so
        // this side's workflowConfiguration must be non-null.
        if (!workflowConfiguration.equals(that.workflowConfiguration)) {
            return false;
        }
        return scheme == that.scheme;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    @Override
    public BigDecimal getCashbackAmount() {
        return cashbackAmount;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public String getCustomIdentifier() {
        return customIdentifier;
    }

    @Override
    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public Type getParametersType() {
        return parametersType;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    @Override
    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    /**
     * Derived from the configuration rather than stored separately, so it always agrees with
     * getWorkflowConfiguration.
     */
    @Override
    public TransactionWorkflowType getWorkflow() {
        return workflowConfiguration.getWorkflowType();
    }

    @Override
    public WorkflowConfiguration getWorkflowConfiguration() {
        return workflowConfiguration;
    }

    /**
     * Mixes the same sixteen fields as equals in a multiply-by-31 chain, so objects that are equal
     * get equal hashes. Booleans add 1 or 0. BigDecimal hashing also depends on scale, so 10.0 and
     * 10.00 feed different values in.
     */
    @Override
    public int hashCode() {
        int result = (parametersType != null ? parametersType.hashCode() : 0);
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (cashbackAmount != null ? cashbackAmount.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (autoCapture ? 1 : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
        result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
        result = 31 * result + (applicationFee != null ? applicationFee.hashCode() : 0);
        result = 31 * result + (includedTipAmount != null ? includedTipAmount.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        result = 31 * result + (tipAdjustable ? 1 : 0);
        // Same precondition as equals: no null guard on this object's workflowConfiguration.
        result = 31 * result + workflowConfiguration.hashCode();
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isAutoCapture() {
        return autoCapture;
    }

    @Override
    public boolean isTipAdjustable() {
        return tipAdjustable;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public void setCashbackAmount(BigDecimal cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Relabels the object to any type without touching the other fields, so the result may not
     * match what any builder would produce.
     */
    public void setParametersType(Type parametersType) {
        this.parametersType = parametersType;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    /**
     * Rejects null with PARAMETER_INVALID before changing anything. It then swaps in a default
     * configuration for that workflow, dropping any custom configuration a charge or verification
     * builder supplied.
     */
    public void setWorkflow(TransactionWorkflowType workflow) {
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(workflow);
    }

    /**
     * String fields are wrapped in single quotes even when null, so a missing subject prints as
     * subject='null'. Metadata is printed in full.
     */
    @Override
    public String toString() {
        return "DefaultTransactionParameters{" +
                "parametersType=" + parametersType +
                ", amount=" + amount +
                ", cashbackAmount=" + cashbackAmount +
                ", currency=" + currency +
                ", type=" + type +
                ", autoCapture=" + autoCapture +
                ", subject='" + subject + "'" +
                ", customIdentifier='" + customIdentifier + "'" +
                ", referencedTransactionIdentifier='" + referencedTransactionIdentifier + "'" +
                ", statementDescriptor='" + statementDescriptor + "'" +
                ", applicationFee=" + applicationFee +
                ", includedTipAmount=" + includedTipAmount +
                ", metadata=" + metadata +
                ", tipAdjustable=" + tipAdjustable +
                ", workflowConfiguration=" + workflowConfiguration +
                ", scheme=" + scheme +
                '}';
    }
}
