/*
 * Wraps the magnetic stripe information of one card so it can be passed wherever CardDetails is
 * expected; the wrapped value is fixed at construction and not checked for null.
 */
package io.mpos.shared.transactions;

import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.transactions.CardDetails;

/**
 * The details of a card read from its magnetic stripe.
 */
public class DefaultCardDetails implements CardDetails {
    private final MagstripeInformation magstripeInformation;

    public DefaultCardDetails(MagstripeInformation magstripeInformation) {
        this.magstripeInformation = magstripeInformation;
    }

    public MagstripeInformation getMagstripeInformation() {
        return magstripeInformation;
    }

    @Override
    public String toString() {
        return "DefaultCardDetails{magstripeInformation=" + magstripeInformation + "}";
    }
}
