package io.mpos.paymentdetails;

/**
 * A card application the customer may choose from during application selection.
 */
public interface ApplicationInformation {

    String getApplicationName();

    PaymentDetailsScheme getApplicationScheme();

    String getApplicationIdentifier();
}
