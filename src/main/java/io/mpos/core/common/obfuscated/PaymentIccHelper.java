/*
 * Static helpers for card payment steps on ICC data, wrapping payment details in
 * PaymentDetailsIccWrapper to read and write ICC fields. One adds a terminal verification results
 * entry to contactless Visa-family ARQC data that lacks one, and one copies application and EMV
 * tag values into a transaction's receipt details. The others answer yes/no checks on PIN
 * readiness, online PIN and customer identification, with no instance state.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionStatusInformation;
import io.mpos.specs.helper.ByteHelper;

public class PaymentIccHelper {
    public static int ICC_RETRY_LIMIT = 50;

    /**
     * Acts only when the source is NFC_ICC or NFC_MAGSTRIPE, the scheme is non-null and
     * Visa-family, ARQC data exists and holds no TVR tag yet. In every other case the method
     * returns without change. An existing TVR is never replaced, so a second call adds nothing.
     */
    public static void addDefaultTerminalVerificationResults(PaymentDetails paymentDetails) {
        if (paymentDetails.getSource() == PaymentDetailsSource.NFC_ICC || paymentDetails.getSource() == PaymentDetailsSource.NFC_MAGSTRIPE) {
            if (paymentDetails.getScheme() != null && paymentDetails.getScheme().isVisaFamily()) {
                PaymentDetailsIccWrapper paymentDetailsWrapper = new PaymentDetailsIccWrapper(paymentDetails);
                if (paymentDetailsWrapper.getDataArqc() != null) {
                    if (TLVHelper.findFirstItemInArray(TagTerminalVerificationResults.TAG_BYTES, paymentDetailsWrapper.getDataArqc()) == null) {
                        // The new tag takes the fixed hex value below and is appended to the ARQC
                        // data, which is then stored back through the wrapper.
                        PrimitiveTlv tlv = new PrimitiveTlv(TagTerminalVerificationResults.TAG_BYTES, ByteHelper.fromHexString("0000000000"));
                        paymentDetailsWrapper.setDataArqc(TLVHelper.getExtendedWithTlvObject(paymentDetailsWrapper.getDataArqc(), tlv));
                    }
                }
            }
        }
    }

    /**
     * Without receipt details nothing is written. Otherwise the application label and identifier
     * are always set, even when tlvs is null. Then each PrimitiveTlv with a TSI, TVR or
     * authorisation response code tag overwrites its receipt field, so a repeated tag leaves its
     * last value.
     */
    public static void applyIccReceiptDetails(Object[] tlvs, DefaultTransaction transaction) {
        ReceiptDetails receiptDetails = transaction.getReceiptDetails();
        if (receiptDetails != null) {
            PaymentDetailsIccWrapper paymentDetailsWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
            receiptDetails.setApplicationLabel(paymentDetailsWrapper.getApplicationName());
            receiptDetails.setApplicationId(ByteHelper.toHexShortString(paymentDetailsWrapper.getApplicationIdentifier()));
            if (tlvs != null) {
                for (Object tlv : tlvs) {
                    // Entries of any other type, including null, fail instanceof and are skipped.
                    if (tlv instanceof PrimitiveTlv) {
                        PrimitiveTlv primitiveTlv = (PrimitiveTlv)tlv;
                        if (primitiveTlv.hasThisTag(TagTransactionStatusInformation.TAG_BYTES)) {
                            receiptDetails.setTransactionStatusInformation(TagTransactionStatusInformation.wrap(primitiveTlv).getValueAsString());
                        } else if (primitiveTlv.hasThisTag(TagTerminalVerificationResults.TAG_BYTES)) {
                            receiptDetails.setTerminalVerificationResult(TagTerminalVerificationResults.wrap(primitiveTlv).getValueAsString());
                        } else if (primitiveTlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                            receiptDetails.setAuthorizationCode(TagAuthorisationResponseCode.wrap(primitiveTlv).getValueAsString());
                        }
                    }
                }

            }
        }
    }

    /**
     * Assumes an AbstractPaymentAccessory; any other implementation throws ClassCastException.
     * Only READY gives true.
     */
    public static boolean isPinReady(PaymentAccessory paymentAccessory) {
        return ((AbstractPaymentAccessory)paymentAccessory).getEncryptionDetails().getPinState() == EncryptionDetailsState.READY;
    }

    static boolean isOnlinePinVerification(DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)transaction.getPaymentDetails();
        // Only PIN_ONLINE returns true. A null detailed verification value makes the switch throw
        // NullPointerException.
        switch(paymentDetails.getCustomerVerificationDetailed()) {
            case PIN_ONLINE:
                return true;
            default:
                return false;
        }
    }

    static boolean requiresCustomerIdentification(DefaultTransaction transaction) {
        return transaction.isCustomerIdentificationRequired();
    }
}
