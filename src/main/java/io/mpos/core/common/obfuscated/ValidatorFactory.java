/*
 * Builds ValidationExecutor chains for card transactions and for refund parameters.
 * createValidator picks a chain by the payment details source. Chip and contactless sources get
 * the ICC checks, magnetic stripe sources get the magstripe checks defined alongside this class,
 * and any other source yields null. Each private builder reads the values it needs from the
 * transaction once, when the chain is built, and hands them to the validator constructors.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class ValidatorFactory {
    private ValidationExecutor createMagstripeValidator(DefaultTransaction transaction) {
        // Payment details are cast to DefaultPaymentDetails to reach the detailed customer
        // verification. Details of any other type throw ClassCastException.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetails = paymentDetails.getCustomerVerificationDetailed();
        MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(paymentDetails).getMagstripeInformation();
        // When magstripe information is absent, track 2 and service code stay null.
        // ExpiryDateValidator and MagstripeServiceCodeValidator then report missing data instead
        // of throwing.
        String maskedTrack2 = magstripeInformation != null ? magstripeInformation.getMaskedTrack2() : null;
        MagstripeServiceCode magstripeServiceCode = magstripeInformation != null ? magstripeInformation.getServiceCode() : null;

        // The chain starts with MagstripeInformationValidator, which checks that the track 2 and
        // service code used by the last two validators are present.
        return ValidationExecutor.create().failFast()
                .with(new MagstripeInformationValidator(magstripeInformation))
                .with(new MagstripeCustomerVerificationValidator(customerVerificationDetails))
                .with(new PaymentDetailsSchemeValidator(scheme))
                .with(new PaymentDetailsSourceValidator(source))
                .with(new ExpiryDateValidator(maskedTrack2))
                .with(new MagstripeServiceCodeValidator(magstripeServiceCode));
    }

    private ValidationExecutor createIccValidator(DefaultTransaction transaction, ProviderMode mode) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetails = paymentDetails.getCustomerVerificationDetailed();
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        IccInformation iccInformation = paymentDetailsIccWrapper.getIccInformation();
        // The ARQC data from the ICC wrapper feeds three validators, together with the
        // transaction's own amount and currency and the provider mode.
        TlvObject[] dataArqc = paymentDetailsIccWrapper.getDataArqc();

        return ValidationExecutor.create().failFast()
                .with(new IccInformationValidator(iccInformation))
                .with(new IccCustomerVerificationValidator(customerVerificationDetails))
                .with(new SchemeCustomerVerificationValidator(scheme, customerVerificationDetails))
                .with(new ArqcCurrencyValidator(transaction.getCurrency(), dataArqc))
                .with(new ArqcAmountValidator(transaction.getAmount(), transaction.getCurrency(), dataArqc))
                .with(new ArqcProviderModeValidator(dataArqc, mode));
    }

    public ValidationExecutor createValidator(Transaction transaction, ProviderMode mode) {
        ValidationExecutor validationExecutor = null;
        // Null payment details throw NullPointerException here, and a null source throws it in the
        // switch. The cast below also requires a DefaultTransaction.
        PaymentDetailsSource paymentDetailsSource = transaction.getPaymentDetails().getSource();
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
        switch (paymentDetailsSource) {
            case ICC:
            case NFC_ICC:
            // NFC_MAGSTRIPE is grouped with the chip sources, so contactless stripe reads get the
            // ICC chain, not the magstripe one.
            case NFC_MAGSTRIPE:
                validationExecutor = createIccValidator(defaultTransaction, mode);
                break;

            case MAGNETIC_STRIPE_FALLBACK:
            case MAGNETIC_STRIPE:
                validationExecutor = createMagstripeValidator(defaultTransaction);
                break;

            // Unhandled sources are only logged, and the method then returns null, so callers must
            // check the result before running it.
            default:
                Log.e("ValidatorFactory", "Cannot create validator for transaction with source:" + paymentDetailsSource);
        }

        return validationExecutor;
    }

    /**
     * Chains the parameter check with refund eligibility and amount/currency checks against the
     * given transaction. RefundValidator reports a null transaction as an error.
     * AmountCurrencyValidator reads the transaction only when the parameters give both amount and
     * currency.
     */
    public ValidationExecutor createParametersValidator(Transaction transaction, TransactionParameters parameters) {
        return ValidationExecutor.create().failFast()
                .with(new TransactionParametersValidator(parameters))
                .with(new RefundValidator(transaction))
                .with(new AmountCurrencyValidator(transaction, parameters));
    }
}
