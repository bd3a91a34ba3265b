/*
 * Derives a currency from the issuer country code in the ARQC data. The numeric country code is
 * looked up and its currency returned, or UNKNOWN is returned when the tag is missing.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.CountryWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagIssuerCountryCode;
import io.mpos.transactions.Currency;

/*
    Returns correct issuer currency based on EMV TAG 5F28.
 */
public class IssuerCountryCurrencyResolver {

    public Currency resolveIssuerCurrency(PaymentDetails paymentDetails) {
        // Because of the cast, any PaymentDetails that is not a DefaultPaymentDetails fails here
        // with ClassCastException.
        TlvObject[] arqcData = new PaymentDetailsIccWrapper((DefaultPaymentDetails) paymentDetails).getDataArqc();
        PrimitiveTlv issuerCountryCodeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCountryCode.TAG_BYTES, arqcData);
        if (issuerCountryCodeTlv != null) {
            // The value is parsed as a decimal string, so leading zeros drop: "0123" gives 123. A
            // non-numeric value throws NumberFormatException rather than yielding UNKNOWN.
            return CountryWrapper.currencyForCountryIsoNumber(Integer.parseInt(TagIssuerCountryCode.wrap(issuerCountryCodeTlv).getValueAsString()));
        }
        return Currency.UNKNOWN;
    }
}
