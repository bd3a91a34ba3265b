/*
 * Holds the inputs for one localized-text lookup: a prompt key, optional transaction and workflow
 * types that narrow that key, the display line width, placeholder arguments and a locale. Its
 * fields are final and set only through the nested Builder. The Builder starts from a default
 * width and the provider's locale, and accessory, transaction or explicit setters can override
 * both. getPrioritizedFullPrompts expands the key and types into candidate dictionary keys, from
 * most to least specific, and LocalizationServer tries them in that order.
 */
package io.mpos.shared.localization;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionWorkflowTypeSerializer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalizationPromptParameters {

    private final String mainPrompt;
    private final TransactionType transactionType;
    private final TransactionWorkflowType workflowType;
    private final int lineWidth;
    private final String[] arguments;
    private final Locale locale;

    private LocalizationPromptParameters(String mainPrompt, TransactionType transactionType, TransactionWorkflowType workflowType, int lineWidth, String[] arguments, Locale locale) {
        this.mainPrompt = mainPrompt;
        this.transactionType = transactionType;
        this.workflowType = workflowType;
        this.lineWidth = lineWidth;
        this.arguments = arguments;
        this.locale = locale;
    }

    /**
     * A null prompt yields a builder with a null key, and LocalizationServer.getLocalization
     * returns null for such parameters.
     */
    public static Builder create(LocalizationPrompt prompt) {
        String promptKey = null;

        if (prompt != null) {
            promptKey = prompt.getKey();
        }

        return new Builder(promptKey);
    }

    public static Builder create(String key) {
        return new Builder(key);
    }

    /**
     * Width and locale come from the transaction's accessory and its display module, so the
     * transaction, accessory and module must be non-null; the type fields are left unset.
     */
    public static Builder createFromTransaction(DefaultTransaction transaction, LocalizationPrompt prompt) {
        String promptKey = null;

        if (prompt != null) {
            promptKey = prompt.getKey();
        }

        Builder builder = new Builder(promptKey);
        Builder.setLineWidth(builder, transaction.getAccessory().getDisplayModule().getLineWidth());
        Builder.setLocale(builder, transaction.getAccessory().getLocale());
        return builder;
    }

    /**
     * Example with key X, where the transaction type serializes to T and the workflow type to W:
     * the list is X.T#W, X.T, X#W, X. A null or empty key gives an empty list, so nothing is
     * looked up.
     */
    public static List<String> getPrioritizedFullPrompts(String promptKey, TransactionType transactionType, TransactionWorkflowType workflowType) {
        List<String> keys = new LinkedList<>();

        if (promptKey != null && !promptKey.isEmpty()) {
            if (transactionType != null) {
                if (workflowType != null) {
                    // The combined form is added only when both types are present.
                    keys.add(String.format("%s.%s#%s", promptKey, TransactionTypeSerializer.getInstance().serialize(transactionType), TransactionWorkflowTypeSerializer.getInstance().serialize(workflowType)));
                }

                //Use the sub prompt of the passed in TransactionType
                keys.add(String.format("%s.%s", promptKey, TransactionTypeSerializer.getInstance().serialize(transactionType)));
            }

            if (workflowType != null) {
                // The workflow-only form comes after the transaction-only form, so a
                // transaction-specific entry wins over a workflow-specific one.
                keys.add(String.format("%s#%s", promptKey, TransactionWorkflowTypeSerializer.getInstance().serialize(workflowType)));
            }

            //Add just the prompt if we haven't found anything yet (fallback)
            keys.add(promptKey);
        }

        return keys;
    }

    /**
     * Returns the same array that was passed to Builder.arguments.
     */
    public String[] getArguments() {
        return arguments;
    }

    /**
     * A width of -1 selects the vipa dictionaries in LocalizationServer, and widths of zero or
     * less turn off centering.
     */
    public int getLineWidth() {
        return lineWidth;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getMainPrompt() {
        return mainPrompt;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionWorkflowType getWorkflowType() {
        return workflowType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalizationPromptParameters that = (LocalizationPromptParameters) o;

        if (lineWidth != that.lineWidth) return false;
        if (mainPrompt != null ? !mainPrompt.equals(that.mainPrompt) : that.mainPrompt != null)
            return false;
        if (transactionType != null ? !transactionType.equals(that.transactionType) : that.transactionType != null)
            return false;
        if (workflowType != null ? !workflowType.equals(that.workflowType) : that.workflowType != null)
            return false;
        // The arguments are compared element by element, so two instances built from different
        // arrays with equal contents are equal.
        if (!Arrays.equals(arguments, that.arguments)) return false;
        return locale != null ? locale.equals(that.locale) : that.locale == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with Arrays.hashCode for the arguments, so equal
        // instances hash alike.
        int result = mainPrompt != null ? mainPrompt.hashCode() : 0;
        result = 31 * result + (transactionType != null ? transactionType.hashCode() : 0);
        result = 31 * result + (workflowType != null ? workflowType.hashCode() : 0);
        result = 31 * result + lineWidth;
        result = 31 * result + Arrays.hashCode(arguments);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocalizationPromptParameters{" +
                "mainPrompt='" + mainPrompt + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", workflowType='" + workflowType + '\'' +
                ", lineWidth=" + lineWidth +
                ", arguments=" + Arrays.toString(arguments) +
                ", locale=" + locale +
                '}';
    }

    /**
     * A mutable builder that build copies into a new parameters object. The transaction and
     * workflow types stay null unless subPromptFromTransactionTypeAndWorkflowType sets them.
     */
    public static class Builder {

        private String mainPrompt;
        private TransactionType transactionType;
        private TransactionWorkflowType workflowType;
        /**
         * Defaults to 40, which LocalizationServer maps to the 40x2 display size.
         */
        private int lineWidth = LocalizationServer.DEFAULT_SYSTEM_DISPLAY_SIZE;
        private String[] arguments;
        /**
         * Reads the static locale when the builder is created. If it is null, LocalizationServer
         * falls back to Locale.US.
         */
        private Locale locale = AbstractProvider.sLocale;

        private Builder() {
        }

        public Builder(LocalizationPrompt prompt) {
            this();
            if (prompt != null) {
                this.mainPrompt = prompt.getKey();
            }
        }

        public Builder(String mainPrompt) {
            this();
            this.mainPrompt = mainPrompt;
        }

        /**
         * Package-level static setters that createFromTransaction uses to apply accessory values.
         */
        static void setLineWidth(Builder builder, int lineWidth) {
            builder.lineWidth = lineWidth;
        }

        static void setLocale(Builder builder, Locale locale) {
            builder.locale = locale;
        }

        /**
         * The arguments fill $...$ placeholders in order, one per line, and a null element is
         * replaced by an empty string.
         */
        public Builder arguments(String... args) {
            this.arguments = args;
            return this;
        }

        public LocalizationPromptParameters build() {
            return new LocalizationPromptParameters(mainPrompt, transactionType, workflowType, lineWidth, arguments, locale);
        }

        /**
         * Overwrites both locale and width from the accessory, so any earlier lineWidth or locale
         * call is lost. The accessory and its display module must be non-null.
         */
        public Builder initFromPaymentAccessory(PaymentAccessory paymentAccessory) {
            this.locale = paymentAccessory.getLocale();
            this.lineWidth = paymentAccessory.getDisplayModule().getLineWidth();
            return this;
        }

        public Builder lineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Either type may be null, and a null type drops the candidate keys that need it.
         */
        public Builder subPromptFromTransactionTypeAndWorkflowType(TransactionType transactionType, TransactionWorkflowType workflowType) {
            this.transactionType = transactionType;
            this.workflowType = workflowType;
            return this;
        }

    }

}
