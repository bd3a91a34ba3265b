/*
 * Mutable holder of the values an accessory read from a magnetic stripe, filled through setters.
 * Besides plain storage, getServiceCode derives the card's service code by parsing track 2, taken
 * from the masked string or else from the raw bytes.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.ServiceCode;
import io.mpos.transactions.Transaction;

/**
 * What the accessory read from a magnetic stripe: the masked track 2 (account number, expiry and
 * service code), the encrypted card data and, if entered, the encrypted PIN.
 */
public class MagstripeInformation {

    private String mMaskedTrack2;
    private byte[] mRawTrack2;
    private String mMaskedAccountNumber;
    private String mExpirationDate;
    private String mUnencryptedTrack1;
    private String mUnencryptedTrack2;
    private String mUnencryptedTrack3;
    private String mSredData;
    private String mSredKSN;
    private String mPinData;
    private String mPinKSN;
    /**
     * Link back to the transaction this card data belongs to; it is not copied and may be null.
     */
    private Transaction mTransaction;

    public MagstripeInformation() {
    }

    public MagstripeInformation(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    public byte[] getRawTrack2() {
        return mRawTrack2;
    }

    public void setRawTrack2(byte[] rawTrack2) {
        mRawTrack2 = rawTrack2;
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    public String getUnencryptedTrack1() {
        return mUnencryptedTrack1;
    }

    public void setUnencryptedTrack1(String track) {
        mUnencryptedTrack1 = track;
    }

    public String getUnencryptedTrack2() {
        return mUnencryptedTrack2;
    }

    public void setUnencryptedTrack2(String track) {
        mUnencryptedTrack2 = track;
    }

    public String getUnencryptedTrack3() {
        return mUnencryptedTrack3;
    }

    public void setUnencryptedTrack3(String track) {
        mUnencryptedTrack3 = track;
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

    /**
     * @return the transaction the card data belongs to, or null
     */
    public Transaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(Transaction transaction) {
        mTransaction = transaction;
    }

    /**
     * @return the service code from the masked track 2 (the three digits after the separator and
     * the four expiry digits), or null when the track holds none
     */
    public MagstripeServiceCode getServiceCode() {
        // The masked string wins; the raw bytes are decoded as US-ASCII only when no masked track
        // is set. With neither set there is nothing to parse.
        String track2 = mMaskedTrack2 != null ? mMaskedTrack2
                : mRawTrack2 != null ? new String(mRawTrack2, java.nio.charset.StandardCharsets.US_ASCII) : null;
        if (track2 == null) {
            return null;
        }
        // '=' is the field separator of a stripe track 2; 'D' is the separator of the hexadecimal
        // track 2 equivalent, tried only when '=' is absent.
        int separator = track2.indexOf('=');
        if (separator < 0) {
            separator = track2.indexOf('D');
        }
        // After the separator come four expiry digits and then three service code digits, so the
        // track must reach separator + 8. Example: "4111111111111111=2512101..." has '=' at 16,
        // expiry "2512" at 17 to 20 and service code "101" at 21 to 23, needing a length of at
        // least 24.
        if (separator < 0 || track2.length() < separator + 8) {
            return null;
        }
        // Always exactly three characters, taken as they stand without checking that they are
        // digits.
        return new ServiceCode(track2.substring(separator + 5, separator + 8));
    }

    @Override
    public String toString() {
        // Prints only the masked track and masked account number, leaving out raw and unencrypted
        // tracks, encrypted data and KSNs.
        return "MagstripeInformation{maskedTrack2='" + mMaskedTrack2 + "', maskedAccountNumber='" + mMaskedAccountNumber + "'}";
    }
}
