/*
 * Picks a card scheme from the masked account number in a transaction's magstripe data and records
 * it. The number is looked up through CardHelper twice. The first lookup, with the flag true, is
 * kept only if the processing options allow the transaction type for that scheme and source and
 * also support co-branding. Otherwise a lookup with the flag false is kept if the transaction is
 * allowed, and failing that the scheme is UNKNOWN. The chosen scheme goes to the wrapper's scheme
 * name and the payment details, then is returned.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.transactions.Transaction;

import javax.inject.Inject;

public class PaymentSchemeResolver {
    @Inject
    public PaymentSchemeResolver() {
    }

    public PaymentDetailsScheme resolveScheme(ProcessingOptionsContainer processingOptionsContainer, Transaction transaction) {
        PaymentDetailsScheme scheme;
        // Payment details must be DefaultPaymentDetails, or the cast throws ClassCastException.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)transaction.getPaymentDetails();
        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        String maskedAccountNumber = paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
        PaymentDetailsScheme individualScheme = CardHelper.schemeForAccountNumber(maskedAccountNumber, true);
        if (processingOptionsContainer.isTransactionAllowed(individualScheme, paymentDetails.getSource(), transaction.getType()) && processingOptionsContainer.isCoBrandingSupported(individualScheme, paymentDetails.getSource())) {
            scheme = individualScheme;
        } else {
            individualScheme = CardHelper.schemeForAccountNumber(maskedAccountNumber, false);
            if (processingOptionsContainer.isTransactionAllowed(individualScheme, paymentDetails.getSource(), transaction.getType())) {
                scheme = individualScheme;
            } else {
                scheme = PaymentDetailsScheme.UNKNOWN;
            }
        }

        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));
        paymentDetails.setScheme(scheme);
        return scheme;
    }
}
