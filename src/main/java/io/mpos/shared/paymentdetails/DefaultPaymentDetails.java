package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's own {@link PaymentDetails}. Besides source, scheme and cardholder verification it
 * holds the card data the accessory read; the wrappers ({@link PaymentDetailsIccWrapper},
 * {@link PaymentDetailsMagstripeWrapper}) keep that data here under their own keys.
 */
public class DefaultPaymentDetails implements PaymentDetails {

    private PaymentDetailsSource mSource = PaymentDetailsSource.UNKNOWN;
    private PaymentDetailsScheme mScheme = PaymentDetailsScheme.UNKNOWN;
    private PaymentDetailsCustomerVerificationDetailed mCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
    private final Set<PaymentDetailsCustomerVerificationDetailed> mBypassedVerificationMethods =
            EnumSet.noneOf(PaymentDetailsCustomerVerificationDetailed.class);
    private boolean mFallback;
    private byte[] mCustomerSignature;
    private PaymentDetailsFallbackReason mFallbackReason;
    private TransactionWorkflowType mWorkflowType = TransactionWorkflowType.POS;
    private boolean mForceZeroCvmLimit;
    private boolean mManualApplicationSelection;
    private static final String KEY_ADDITIONAL_CUSTOMER_VERIFICATION = "server.additionalCustomerVerification";

    private final Map<String, Object> mData = new HashMap<>();

    @Override
    public PaymentDetailsSource getSource() {
        return mSource;
    }

    public void setSource(PaymentDetailsSource source) {
        mSource = source;
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return mScheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        mScheme = scheme;
    }

    public PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed() {
        return mCustomerVerificationDetailed;
    }

    public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed) {
        mCustomerVerificationDetailed = customerVerificationDetailed;
    }

    public Set<PaymentDetailsCustomerVerificationDetailed> getBypassedVerificationMethods() {
        return mBypassedVerificationMethods;
    }

    public void addBypassedVerificationMethods(Collection<PaymentDetailsCustomerVerificationDetailed> methods) {
        if (methods != null && methods != mBypassedVerificationMethods) {
            mBypassedVerificationMethods.addAll(methods);
        }
    }

    /**
     * True when the verification method includes the shopper's signature.
     */
    public boolean requiresSignature() {
        return mCustomerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.SIGNATURE
                || mCustomerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE
                || mCustomerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
    }

    /**
     * The shopper's signature image, compressed; null when none was captured.
     */
    public byte[] getCustomerSignature() {
        return mCustomerSignature;
    }

    public void setCustomerSignature(byte[] customerSignature) {
        mCustomerSignature = customerSignature;
    }

    public boolean isFallback() {
        return mFallback;
    }

    public void setFallback(boolean fallback) {
        mFallback = fallback;
    }

    public PaymentDetailsFallbackReason getFallbackReason() {
        return mFallbackReason;
    }

    public void setFallbackReason(PaymentDetailsFallbackReason fallbackReason) {
        mFallbackReason = fallbackReason;
    }

    public TransactionWorkflowType getWorkflowType() {
        return mWorkflowType;
    }

    public void setWorkflowType(TransactionWorkflowType workflowType) {
        mWorkflowType = workflowType;
    }

    public boolean getForceZeroCvmLimit() {
        return mForceZeroCvmLimit;
    }

    public void setForceZeroCvmLimit(boolean forceZeroCvmLimit) {
        mForceZeroCvmLimit = forceZeroCvmLimit;
    }

    /**
     * True once the card asked for the application to be chosen by hand.
     */
    public boolean getManualApplicationSelection() {
        return mManualApplicationSelection;
    }

    public void setManualApplicationSelection(boolean manualApplicationSelection) {
        mManualApplicationSelection = manualApplicationSelection;
    }

    /**
     * The verification the backend asks for on top of what the card did (for example SIGNATURE);
     * kept with the card data so that it travels with it.
     */
    public String getAdditionalCustomerVerification() {
        return (String) mData.get(KEY_ADDITIONAL_CUSTOMER_VERIFICATION);
    }

    public void setAdditionalCustomerVerification(String additionalCustomerVerification) {
        mData.put(KEY_ADDITIONAL_CUSTOMER_VERIFICATION, additionalCustomerVerification);
    }

    /**
     * Takes over what the backend answered for the card: its response cryptogram (ARPC) and the
     * verification it asks for. The card data read on this device stays.
     */
    public void applyServerPaymentDetails(DefaultPaymentDetails server) {
        PaymentDetailsIccWrapper serverIcc = new PaymentDetailsIccWrapper(server);
        if (serverIcc.getDataArpc() != null) {
            new PaymentDetailsIccWrapper(this).setDataArpc(serverIcc.getDataArpc());
        }
        if (server.getAdditionalCustomerVerification() != null) {
            setAdditionalCustomerVerification(server.getAdditionalCustomerVerification());
        }
    }

    /**
     * The card data stored by the wrappers, by key.
     */
    public Map<String, Object> getData() {
        return mData;
    }

    /**
     * Takes over what another details object holds (for example the details of a detected card):
     * its fields replace these, its card data is added to this data.
     */
    public void applyOtherPaymentDetails(DefaultPaymentDetails other) {
        if (other == null || other == this) {
            return;
        }
        mSource = other.mSource;
        mScheme = other.mScheme;
        mCustomerVerificationDetailed = other.mCustomerVerificationDetailed;
        mBypassedVerificationMethods.addAll(other.mBypassedVerificationMethods);
        mFallback = other.mFallback;
        mFallbackReason = other.mFallbackReason;
        mWorkflowType = other.mWorkflowType;
        mForceZeroCvmLimit = other.mForceZeroCvmLimit;
        mManualApplicationSelection = other.mManualApplicationSelection;
        mData.putAll(other.mData);
    }

    @Override
    public String toString() {
        return "DefaultPaymentDetails{source=" + mSource + ", scheme=" + mScheme
                + ", customerVerification=" + mCustomerVerificationDetailed + ", fallback=" + mFallback + "}";
    }
}
