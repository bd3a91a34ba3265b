/*
 * Mutable holder for five receipt strings, each null until its setter runs; setters accept any
 * value without checks or formatting. DefaultTransaction keeps one as mReceiptDetails, and its
 * merge takes over another DefaultTransaction's instance by reference, so later changes through
 * either owner's setters are seen by both.
 */
package io.mpos.shared.transactions.receipts;

/**
 * The chip data printed on a receipt: application label and identifier, the terminal
 * verification results, the transaction status information and the authorisation code.
 */
public class ReceiptDetails {

    /**
     * No field is derived from another, and each getter returns exactly the string last stored.
     */
    private String mApplicationLabel;
    private String mApplicationId;
    private String mTerminalVerificationResult;
    private String mTransactionStatusInformation;
    private String mAuthorizationCode;

    public String getApplicationLabel() {
        return mApplicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        mApplicationLabel = applicationLabel;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getTerminalVerificationResult() {
        return mTerminalVerificationResult;
    }

    public void setTerminalVerificationResult(String terminalVerificationResult) {
        mTerminalVerificationResult = terminalVerificationResult;
    }

    public String getTransactionStatusInformation() {
        return mTransactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        mTransactionStatusInformation = transactionStatusInformation;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }
}
