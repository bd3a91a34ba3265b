/*
 * Reads the currency tag from the ARQC data of a card's payment details and maps its ISO numeric
 * code to a Currency. It falls back to UNKNOWN when the tag is absent.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationCurrencyCode;
import io.mpos.transactions.Currency;

/*
    Returns correct source currency based on EMV TAG 5F2A.
 */
public class ArqcCurrencyResolver {

    public Currency resolveCurrency(PaymentDetails paymentDetails) {
        // Because of the cast, any PaymentDetails that is not a DefaultPaymentDetails fails here
        // with ClassCastException.
        TlvObject[] arqcData = new PaymentDetailsIccWrapper((DefaultPaymentDetails) paymentDetails).getDataArqc();
        PrimitiveTlv applicationCurrencyCodeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationCurrencyCode.TAG_BYTES, arqcData);
        if (applicationCurrencyCodeTlv != null) {
            // The tag value is parsed as a decimal string, so "0123" gives 123. A non-numeric
            // value throws NumberFormatException instead of returning UNKNOWN.
            return CurrencyWrapper.currencyForIsoNumber(Integer.parseInt(TagApplicationCurrencyCode.wrap(applicationCurrencyCodeTlv).getValueAsString()));
        }
        return Currency.UNKNOWN;
    }
}
