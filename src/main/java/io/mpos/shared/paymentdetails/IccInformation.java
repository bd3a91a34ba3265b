/*
 * Mutable holder of the values an accessory read from a chip card, filled through its setters and
 * read back through its getters. PaymentDetailsIccWrapper keeps one instance in the payment
 * details data under its own key, so whoever reads it there gets this same object and sees later
 * changes. Each encrypted value (SRED, PIN, MAC) has its own key serial number field beside it.
 */
package io.mpos.shared.paymentdetails;

/**
 * What the accessory read from a chip card: masked account number and track 2 equivalent, expiry,
 * and the encrypted card, PIN and MAC data with their key serial numbers.
 */
public class IccInformation {

    private String mMaskedAccountNumber;
    private String mMaskedTrack2;
    /**
     * Byte form kept beside the string form; neither is derived from the other, so callers set
     * each one they need. The getter hands back the stored array itself, so changes to it show
     * here.
     */
    private byte[] mRawMaskedTrack2Equivalent;
    private String mExpirationDate;
    /**
     * A data value and its KSN are set by separate calls; nothing ties them, so a caller changing
     * one of a pair must set the other too.
     */
    private String mSredData;
    private String mSredKSN;
    private String mPinData;
    private String mPinKSN;
    /**
     * Same pairing rule as the SRED and PIN fields: set the MAC data and its KSN together.
     */
    private String mMacData;
    private String mMacKSN;

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    public byte[] getRawMaskedTrack2Equivalent() {
        return mRawMaskedTrack2Equivalent;
    }

    public void setRawMaskedTrack2Equivalent(byte[] rawMaskedTrack2Equivalent) {
        mRawMaskedTrack2Equivalent = rawMaskedTrack2Equivalent;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    public String getSredData() {
        return mSredData;
    }

    public void setSredData(String sredData) {
        mSredData = sredData;
    }

    public String getSredKSN() {
        return mSredKSN;
    }

    public void setSredKSN(String sredKSN) {
        mSredKSN = sredKSN;
    }

    public String getPinData() {
        return mPinData;
    }

    public void setPinData(String pinData) {
        mPinData = pinData;
    }

    public String getPinKSN() {
        return mPinKSN;
    }

    public void setPinKSN(String pinKSN) {
        mPinKSN = pinKSN;
    }

    public String getMacData() {
        return mMacData;
    }

    public void setMacData(String macData) {
        mMacData = macData;
    }

    public String getMacKSN() {
        return mMacKSN;
    }

    public void setMacKSN(String macKSN) {
        mMacKSN = macKSN;
    }

    @Override
    public String toString() {
        // Only the masked account number and expiry are printed; track data, encrypted blocks and
        // KSNs stay out of the text.
        return "IccInformation{maskedAccountNumber='" + mMaskedAccountNumber + "', expirationDate='" + mExpirationDate + "'}";
    }
}
