package io.mpos.shared.provider;

import java.math.BigDecimal;

/**
 * Defines certain special processing behavior, such as the CVM limit etc.
 */
public final class ProcessingOptions {

    /**
     * Define status of every action. This is not specific to accessory, and will be applied generally on every
     * accessory.
     */
    protected Status mStatus = Status.ALLOWED;

    /**
     * Define fallback status. It is specific to accessory and will be applied on every accessory which has support of
     * fallback.
     * e.g. EMV + magstripe.
     */
    protected Status mFallbackStatus = Status.ALLOWED;

    /**
     * Define the amount of retries for fallback. It is specific to accessory and will be applied on every accessory
     * which has
     * support of fallback. e.g. EMV + magstripe.
     */
    protected int mFallbackRequiredRetries = 0;
    /**
     * use the flag to define cvm handling in payment transaction
     */
    protected CVM mCvm = CVM.DEFAULT;
    /**
     * use the flag to define the no CVM limit
     */
    protected BigDecimal mNoCvmLimit = BigDecimal.ZERO;

    /**
     * use the flag to define if co-branding is enabled.
     */
    protected boolean mCoBrandingSupported = true;

    /**
     * Instantiate ProcessingOptions.
     */
    public ProcessingOptions() {
        // Keeps the field defaults: status and fallback status ALLOWED, 0 fallback retries,
        // CVM.DEFAULT, a no-CVM limit of zero and co-branding on.
        super();
    }


    /**
     * Field initializers run first and are then overwritten, so every argument replaces its
     * default as given, null included, with no range check.
     */
    public ProcessingOptions(final Status status, final Status fallbackStatus, final int fallbackRequiredRetries, final CVM cvm, final BigDecimal noCvmLimit, final boolean coBrandingSupported) {
        // Since the class is final, protected fields only add package access; no subclass can
        // exist.
        mStatus = status;
        mFallbackStatus = fallbackStatus;
        // Any int is stored, including negative values.
        mFallbackRequiredRetries = fallbackRequiredRetries;
        mCvm = cvm;
        // With the default limit of zero, no positive amount is below it.
        mNoCvmLimit = noCvmLimit;
        mCoBrandingSupported = coBrandingSupported;
    }


    /**
     * Returns the {@link CVM} value defined.
     *
     * @return the {@link CVM} value
     */
    public final CVM getCvm() {
        return mCvm;
    }

    /**
     * Returns the number of maximum fallback retries defined.
     *
     * @return the number of maximum fallback retries
     */
    public final int getFallbackRequiredRetries() {
        return mFallbackRequiredRetries;
    }

    /**
     * Returns the {@link Status} value defined for all fallback processes.
     *
     * @return the fallback {@link Status}
     */
    public final Status getFallbackStatus() {
        return mFallbackStatus;
    }

    /**
     * Returns the No CVM limit defined. If the transaction amount is lower than this value, no CVM is required.
     *
     * @return the No CVM limit
     */
    public final BigDecimal getNoCvmLimit() {
        // BigDecimal is immutable, so callers cannot change the stored limit through the returned
        // reference.
        return mNoCvmLimit;
    }

    /**
     * Returns the {@link Status} value defined.
     *
     * @return the {@link Status} value defined
     */
    public final Status getStatus() {
        return mStatus;
    }

    /**
     * Indicates whether or not co-branding is enabled.
     * Defaults to <CODE>true</CODE>
     *
     * @return {@code true} if the co-branding logo shall be displayed or {@code false} if it shall not be displayed.
     */
    public boolean isCoBrandingSupported() {
        return mCoBrandingSupported;
    }

    /**
     * Sets whether co-branding is enabled.
     *
     * @param coBrandingSupported {@code true} to enable co-branding
     */
    public void setCoBrandingSupported(final boolean coBrandingSupported) {
        mCoBrandingSupported = coBrandingSupported;
    }

    /**
     * Sets the {@link CVM} value for all transactions.
     *
     * @param cvm the {@link CVM} value
     */
    public final void setCvm(final CVM cvm) {
        mCvm = cvm;
    }

    /**
     * Sets the maximum number of fallback retries for all transactions.
     *
     * @param fallbackRequiredRetries the maximum number of fallback retries
     */
    public final void setFallbackRequiredRetries(final int fallbackRequiredRetries) {
        mFallbackRequiredRetries = fallbackRequiredRetries;
    }

    /**
     * Sets the {@link Status} value for all fallback processes.
     *
     * @param fallbackStatus the {@link Status} value
     */
    public final void setFallbackStatus(final Status fallbackStatus) {
        mFallbackStatus = fallbackStatus;
    }

    /**
     * Sets the No CVM limit. If the transaction amount is lower than this value, no CVM is required.
     *
     * @param noCvmLimit the No CVM limit
     */
    @SuppressWarnings("WeakerAccess")
    public final void setNoCvmLimit(final BigDecimal noCvmLimit) {
        mNoCvmLimit = noCvmLimit;
    }

    /**
     * Sets the {@link Status} value for all transactions.
     *
     * @param status the {@link Status}
     */
    public final void setStatus(final Status status) {
        mStatus = status;
    }


    /**
     * Categories of special features.
     */
    public enum Feature {
        TIPPING,

        READ_LOYALTY_CARD,

        OFFLINE_TRANSACTION_PROCESSING,

        PIN_ENTRY_BYPASS,

        /**
         * UNKNOWN stays last in each enum here; adding a constant before it changes its ordinal().
         */
        UNKNOWN
    }


    public enum Behavior {
        NFC_ENABLE_REQUIRES_INTERACTION,

        NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD,

        NFC_DECLINE_TRANSACTION_INSTEAD_OF_TRY_OTHER_CARD,

        QUICK_CHIP,

        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT,

        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER,

        US_EMV_REFUND_WORKFLOW,

        PREFERRED_AID_SELECTION,

        VOID_ON_MAGSTRIPE_FALLBACK,

        VOID_ON_TRY_ANOTHER_CARD,

        DISPLAY_OFFLINE_PIN_RESULT,

        USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS,

        PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS,

        LIMIT_LANGUAGES_LIST_FOR_INTERAC_LANGUAGE_SELECTION,

        EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS,

        OVERRIDE_DEFAULT_TERMINAL_PROMPTS,

        FULL_EMV_REFUND_WORKFLOW,

        FALLBACK_CVM_NONE,

        DISPLAY_TEST_CARD,

        UNKNOWN
    }

    /**
     * The list of possible CVM settings.
     */
    public enum CVM {
        /**
         * No CVM (signature, PIN) will be requested from the cardholder for any interactions, regardless of amount or
         * card.
         */
        NONE,
        /**
         * Only Signatures cannot be requested, but PIN CVM can.
         */
        SIGNATURE,

        /**
         * Only PIN cannot be requested, but signatures can.
         */
        PIN,
        /**
         * Use the default CVM handling.
         */
        DEFAULT,
        /**
         * Unknown CVM setting.
         */
        UNKNOWN
    }

    /**
     * Defines how a particular action should be treated.
     */
    public enum Status {
        /**
         * The action is treated as allowed.
         */
        ALLOWED,

        /**
         * The action is treated as blocked.
         */
        BLOCKED,

        /**
         * Unknown status.
         */
        UNKNOWN;
    }
}
