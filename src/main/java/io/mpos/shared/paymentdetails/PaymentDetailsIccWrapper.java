/*
 * View over the data map of DefaultPaymentDetails: each getter and setter reads or writes one
 * fixed key and the wrapper holds nothing else, so any number of wrappers on the same details see
 * the same values. DefaultPaymentDetails.applyServerPaymentDetails relies on this, copying the
 * ARPC through two short-lived wrappers. A key that was never set reads as null.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.specs.bertlv.TlvObject;

/**
 * Reads and writes the chip data of a payment: the card information, the application that was
 * used and the EMV data of each cryptogram (ARQC, TC, AAC) and of the issuer's answer (ARPC).
 * The data is kept in the wrapped {@link DefaultPaymentDetails}.
 */
public class PaymentDetailsIccWrapper {

    /**
     * All keys carry the "icc." prefix, keeping them apart from the magstripe and manual input
     * keys in the same map. applyOtherPaymentDetails merges maps with putAll, so a key present in
     * both ends with the other details' value.
     */
    private static final String KEY_ICC_INFORMATION = "icc.information";
    private static final String KEY_APPLICATION_IDENTIFIER = "icc.applicationIdentifier";
    private static final String KEY_APPLICATION_NAME = "icc.applicationName";
    private static final String KEY_DATA_ARQC = "icc.dataArqc";
    private static final String KEY_DATA_TC = "icc.dataTc";
    private static final String KEY_DATA_AAC = "icc.dataAac";
    private static final String KEY_DATA_ARPC = "icc.dataArpc";

    private final DefaultPaymentDetails mPaymentDetails;

    /**
     * @throws ClassCastException when the details are not the SDK's own
     */
    public PaymentDetailsIccWrapper(PaymentDetails paymentDetails) {
        // The cast happens here, so a foreign PaymentDetails fails when the wrapper is created
        // rather than on first access.
        mPaymentDetails = (DefaultPaymentDetails) paymentDetails;
    }

    public IccInformation getIccInformation() {
        // Values are cast on read, so an object of another type put under this key fails only when
        // it is read back.
        return (IccInformation) mPaymentDetails.getData().get(KEY_ICC_INFORMATION);
    }

    public void setIccInformation(IccInformation iccInformation) {
        mPaymentDetails.getData().put(KEY_ICC_INFORMATION, iccInformation);
    }

    public byte[] getApplicationIdentifier() {
        return (byte[]) mPaymentDetails.getData().get(KEY_APPLICATION_IDENTIFIER);
    }

    public void setApplicationIdentifier(byte[] applicationIdentifier) {
        mPaymentDetails.getData().put(KEY_APPLICATION_IDENTIFIER, applicationIdentifier);
    }

    public String getApplicationName() {
        return (String) mPaymentDetails.getData().get(KEY_APPLICATION_NAME);
    }

    public void setApplicationName(String applicationName) {
        mPaymentDetails.getData().put(KEY_APPLICATION_NAME, applicationName);
    }

    /**
     * The array is stored and returned by reference; changes to its elements show to every reader.
     */
    public TlvObject[] getDataArqc() {
        return (TlvObject[]) mPaymentDetails.getData().get(KEY_DATA_ARQC);
    }

    public void setDataArqc(TlvObject[] data) {
        mPaymentDetails.getData().put(KEY_DATA_ARQC, data);
    }

    public TlvObject[] getDataTc() {
        return (TlvObject[]) mPaymentDetails.getData().get(KEY_DATA_TC);
    }

    public void setDataTc(TlvObject[] data) {
        mPaymentDetails.getData().put(KEY_DATA_TC, data);
    }

    public TlvObject[] getDataAac() {
        return (TlvObject[]) mPaymentDetails.getData().get(KEY_DATA_AAC);
    }

    public void setDataAac(TlvObject[] data) {
        mPaymentDetails.getData().put(KEY_DATA_AAC, data);
    }

    public TlvObject[] getDataArpc() {
        return (TlvObject[]) mPaymentDetails.getData().get(KEY_DATA_ARPC);
    }

    /**
     * Passing null stores a null entry, which reads the same as an absent one.
     * applyServerPaymentDetails copies only a non-null ARPC, so an existing one is never cleared
     * that way.
     */
    public void setDataArpc(TlvObject[] data) {
        mPaymentDetails.getData().put(KEY_DATA_ARPC, data);
    }
}
