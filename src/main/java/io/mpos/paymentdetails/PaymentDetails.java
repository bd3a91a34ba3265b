package io.mpos.paymentdetails;

/**
 * How a transaction was paid: where the card data came from and the card's scheme.
 */
public interface PaymentDetails {

    PaymentDetailsSource getSource();

    PaymentDetailsScheme getScheme();
}
