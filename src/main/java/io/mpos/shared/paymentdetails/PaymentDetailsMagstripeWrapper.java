package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;

/**
 * Reads and writes the magnetic stripe data of a payment and the name of the card's scheme. The
 * data is kept in the wrapped {@link DefaultPaymentDetails}.
 */
public class PaymentDetailsMagstripeWrapper {

    private static final String KEY_MAGSTRIPE_INFORMATION = "magstripe.information";
    private static final String KEY_SCHEME_NAME = "magstripe.schemeName";

    private final DefaultPaymentDetails mPaymentDetails;

    /**
     * @throws ClassCastException when the details are not the SDK's own
     */
    public PaymentDetailsMagstripeWrapper(PaymentDetails paymentDetails) {
        mPaymentDetails = (DefaultPaymentDetails) paymentDetails;
    }

    public MagstripeInformation getMagstripeInformation() {
        return (MagstripeInformation) mPaymentDetails.getData().get(KEY_MAGSTRIPE_INFORMATION);
    }

    public void setMagstripeInformation(MagstripeInformation magstripeInformation) {
        mPaymentDetails.getData().put(KEY_MAGSTRIPE_INFORMATION, magstripeInformation);
    }

    public String getSchemeName() {
        return (String) mPaymentDetails.getData().get(KEY_SCHEME_NAME);
    }

    public void setSchemeName(String schemeName) {
        mPaymentDetails.getData().put(KEY_SCHEME_NAME, schemeName);
    }
}
