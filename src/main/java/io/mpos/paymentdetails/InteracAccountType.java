package io.mpos.paymentdetails;

/**
 * The account an Interac debit card is charged to, as chosen by the customer.
 */
public enum InteracAccountType {
    CHECKING,
    SAVINGS
}
