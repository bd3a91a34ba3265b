/*
 * Assembles a line-item receipt on the device from a transaction's own fields. Each value passes
 * through add, which skips nulls and lets ReceiptLabelFormatter attach the localized label and
 * value text. createReceipt picks the receipt locale and a localization, then appends lines in a
 * fixed order: type, identity and status, amounts, date and time, card and chip data, clearing
 * identifier, and merchant details. The locale, localization and offline configuration given to
 * the constructor are shared by every receipt the instance builds. The tip, cashback and signature
 * flags go to LineItemReceipt along with the lines.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds receipts on the device, for transactions the backend has no receipt for (offline and
 * mock transactions). Labels and value texts come from the receipt localization; the merchant
 * lines from the offline configuration, when there is one.
 */
public class ReceiptFactory implements ReceiptFactory2 {

    /**
     * Locale the given localization belongs to; null means that localization is used for any
     * locale.
     */
    private final Locale mLocale;
    private final ReceiptLocalization mReceiptLocalization;
    /**
     * Source of the merchant lines; without it a receipt has none.
     */
    private final OfflineConfiguration mOfflineConfiguration;

    /**
     * Without a localization, it is loaded for the locale of each receipt.
     */
    public ReceiptFactory() {
        this(null, null, null);
    }

    public ReceiptFactory(Locale locale, ReceiptLocalization receiptLocalization, OfflineConfiguration offlineConfiguration) {
        mLocale = locale;
        mReceiptLocalization = receiptLocalization;
        mOfflineConfiguration = offlineConfiguration;
    }

    @Override
    public Receipt createCustomerReceipt(Locale locale, Transaction transaction) {
        return createReceipt(locale, transaction, ReceiptType.CUSTOMER);
    }

    @Override
    public Receipt createMerchantReceipt(Locale locale, Transaction transaction) {
        return createReceipt(locale, transaction, ReceiptType.MERCHANT);
    }

    private ReceiptLocalization localizationFor(Locale locale) {
        // The injected localization is reused only when no locale was fixed or the receipt locale
        // equals it. For example, a factory built for German that gets an English request loads
        // English from the assets instead, on every call.
        if (mReceiptLocalization != null && (mLocale == null || mLocale.equals(locale))) {
            return mReceiptLocalization;
        }
        return new ReceiptLocalizationLoader(AssetsHandler.getInstance()).loadLocalization(locale);
    }

    private Receipt createReceipt(Locale locale, Transaction transaction, ReceiptType receiptType) {
        // The caller's locale wins, then the constructor's, then the JVM default.
        Locale receiptLocale = locale != null ? locale : (mLocale != null ? mLocale : Locale.getDefault());
        ReceiptLabelFormatter formatter = new ReceiptLabelFormatter(receiptLocale, localizationFor(receiptLocale));
        List<ReceiptLineItem> items = new ArrayList<>();

        add(items, formatter, ReceiptLineItemKey.RECEIPT_TYPE, receiptType.name());
        if (transaction.getType() != null) {
            add(items, formatter, ReceiptLineItemKey.TRANSACTION_TYPE, transaction.getType().name());
        }
        add(items, formatter, ReceiptLineItemKey.SUBJECT, transaction.getSubject());
        add(items, formatter, ReceiptLineItemKey.IDENTIFIER, transaction.getIdentifier());
        if (transaction.getStatus() != null) {
            add(items, formatter, ReceiptLineItemKey.STATUS, transaction.getStatus().name());
            // The status name fills two lines, and the formatter looks the value up under each key
            // separately, so the localization may give them different texts.
            add(items, formatter, ReceiptLineItemKey.STATUS_TEXT, transaction.getStatus().name());
        }

        // Amounts: a tip or a cashback splits the amount into purchase and total.
        BigDecimal amount = transaction.getAmount();
        Currency currency = transaction.getCurrency();
        add(items, formatter, ReceiptLineItemKey.AMOUNT_AND_CURRENCY, formatAmount(amount, currency, receiptLocale));
        TransactionDetails details = transaction.getDetails();
        BigDecimal tip = details != null ? details.getIncludedTipAmount() : null;
        BigDecimal cashback = details != null ? details.getCashbackAmount() : null;
        // Only a positive tip or cashback counts, and only with a known amount, so the
        // subtractions below never meet a null amount.
        boolean tipIncluded = amount != null && tip != null && tip.signum() > 0;
        boolean cashbackIncluded = amount != null && cashback != null && cashback.signum() > 0;
        // The tip branch wins: if both tip and cashback are positive, only the tip and purchase
        // lines are added, yet the cashback flag passed to the receipt is still true. Example:
        // amount 10.00 with tip 1.50 gives tip 1.50, purchase 8.50 and total 10.00.
        if (tipIncluded) {
            add(items, formatter, ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, formatAmount(tip, currency, receiptLocale));
            add(items, formatter, ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, formatAmount(amount.subtract(tip), currency, receiptLocale));
        } else if (cashbackIncluded) {
            add(items, formatter, ReceiptLineItemKey.CASHBACK_AMOUNT_AND_CURRENCY, formatAmount(cashback, currency, receiptLocale));
            add(items, formatter, ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, formatAmount(amount.subtract(cashback), currency, receiptLocale));
        }
        // The total repeats the full amount, so the plain amount line and this one show the same
        // value.
        if (tipIncluded || cashbackIncluded) {
            add(items, formatter, ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, formatAmount(amount, currency, receiptLocale));
        }

        // Date and time of creation, in the time zone the transaction was made in.
        TimeZone timeZone = transaction instanceof DefaultTransaction ? ((DefaultTransaction) transaction).getCreatedTimeZone() : null;
        // The created timestamp is read as milliseconds since the epoch; without a stored time
        // zone the formatters keep the JVM default zone.
        Date created = new Date(transaction.getCreatedTimestamp());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, receiptLocale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, receiptLocale);
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
            timeFormat.setTimeZone(timeZone);
        }
        add(items, formatter, ReceiptLineItemKey.DATE, dateFormat.format(created));
        add(items, formatter, ReceiptLineItemKey.TIME, timeFormat.format(created));

        // Card and chip data
        boolean signatureRequired = false;
        PaymentDetails paymentDetails = transaction.getPaymentDetails();
        // Only a DefaultTransaction carries receipt details; for any other transaction the
        // application label, application id and authorization code lines are absent.
        ReceiptDetails receiptDetails = transaction instanceof DefaultTransaction ? ((DefaultTransaction) transaction).getReceiptDetails() : null;
        if (paymentDetails != null) {
            String schemeOrLabel = receiptDetails != null ? receiptDetails.getApplicationLabel() : null;
            // Without an application label, the line shows the name PaymentDetailsSchemesContainer
            // gives for the scheme.
            if (schemeOrLabel == null) {
                schemeOrLabel = PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme());
            }
            add(items, formatter, ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, schemeOrLabel);
            if (paymentDetails.getSource() != null) {
                add(items, formatter, ReceiptLineItemKey.PAYMENT_DETAILS_SOURCE, paymentDetails.getSource().name());
            }
            // Customer verification, and with it the signature flag, is known only for
            // DefaultPaymentDetails. A customer receipt never sets the flag; on the merchant's
            // receipt, any verification name containing SIGNATURE sets it.
            if (paymentDetails instanceof DefaultPaymentDetails) {
                PaymentDetailsCustomerVerificationDetailed verification = ((DefaultPaymentDetails) paymentDetails).getCustomerVerificationDetailed();
                if (verification != null) {
                    add(items, formatter, ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION, verification.name());
                    // The merchant's copy carries the line the customer signs on.
                    signatureRequired = receiptType == ReceiptType.MERCHANT && verification.name().contains("SIGNATURE");
                }
            }
        }
        if (receiptDetails != null) {
            add(items, formatter, ReceiptLineItemKey.PAYMENT_DETAILS_EMV_APPLICATION_ID, receiptDetails.getApplicationId());
            add(items, formatter, ReceiptLineItemKey.CLEARING_DETAILS_AUTHORIZATION_CODE, receiptDetails.getAuthorizationCode());
        }
        // The transaction identifier appears twice, as IDENTIFIER above and here as the clearing
        // identifier, and both lines are skipped when it is null.
        add(items, formatter, ReceiptLineItemKey.CLEARING_DETAILS_TRANSACTION_IDENTIFIER, transaction.getIdentifier());

        // Merchant
        MerchantDetails merchant = mOfflineConfiguration != null ? mOfflineConfiguration.getMerchantDetails() : null;
        // Each merchant field is added only if non-null, so a partly filled merchant gives a
        // shorter block.
        if (merchant != null) {
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, merchant.getPublicName());
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, merchant.getAddress());
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, merchant.getZip());
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_CITY, merchant.getCity());
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, merchant.getCountry());
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, merchant.getContact());
            add(items, formatter, ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION, merchant.getAdditionalInformation());
        }

        // A tip line is only printed on receipts from the backend, which knows about later tip
        // adjustments.
        return new LineItemReceipt(tipIncluded, cashbackIncluded, signatureRequired, false, items);
    }

    /**
     * Lines without a value are left out.
     */
    private static void add(List<ReceiptLineItem> items, ReceiptLabelFormatter formatter, ReceiptLineItemKey key, String value) {
        // A null value means no line at all, not an empty one, which is how optional fields vanish
        // from the receipt.
        if (value != null) {
            items.add(formatter.formatLabel(key, value));
        }
    }

    private static String formatAmount(BigDecimal amount, Currency currency, Locale locale) {
        if (amount == null) {
            return null;
        }
        // Without a currency the amount is printed bare, e.g. 8.50 with no symbol.
        if (currency == null) {
            return amount.toPlainString();
        }
        // With a currency, the wrapper formats the number and currency for the receipt locale.
        return new CurrencyWrapper(currency, locale).formatAmountAndCurrency(amount);
    }
}
