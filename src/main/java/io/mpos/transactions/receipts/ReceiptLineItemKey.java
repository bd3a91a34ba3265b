/*
 * Receipt line keys, each tied to a fixed string name. Two static unmodifiable lists group the
 * payment-detail and clearing-detail keys in the order they are declared here. The string is
 * available only through getKey; Enum.valueOf matches constant names, so
 * valueOf("ClearingDetailsMerchantId") throws IllegalArgumentException.
 */
package io.mpos.transactions.receipts;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keys for receipt lines. Each key carries a string name, returned by getKey. The names don't
 * always follow the constant names, so renaming a constant must not change its string.
 */
public enum ReceiptLineItemKey {
    /**
     * Fallback key, separate from the grouped payment, clearing, merchant and DCC keys.
     */
    UNKNOWN("Unknown"),
    RECEIPT_TYPE("ReceiptType"),
    TRANSACTION_TYPE("TransactionType"),
    SUBJECT("Subject"),
    IDENTIFIER("Identifier"),
    AMOUNT_AND_CURRENCY("AmountAndCurrency"),
    PURCHASE_AMOUNT_AND_CURRENCY("PurchaseAmountAndCurrency"),
    INCLUDED_TIP_AMOUNT_AND_CURRENCY("IncludedTipAmountAndCurrency"),
    CASHBACK_AMOUNT_AND_CURRENCY("CashbackAmountAndCurrency"),
    TOTAL_AMOUNT_AND_CURRENCY("TotalAmountAndCurrency"),
    DATE("Date"),
    TIME("Time"),
    STATUS_TEXT("StatusText"),
    STATUS("Status"),
    RECEIPT_FOOTER("ReceiptFooter"),
    DUPLICATE("Duplicate"),

    // payment details
    PAYMENT_DETAILS_SCHEME_OR_LABEL("PaymentDetailsSchemeOrLabel"),
    PAYMENT_DETAILS_MASKED_ACCOUNT("PaymentDetailsMaskedAccount"),
    PAYMENT_DETAILS_SOURCE("PaymentDetailsSource"),
    /**
     * Keeps the acronym uppercase ("EMVApplicationID"), unlike the camel case used elsewhere.
     */
    PAYMENT_DETAILS_EMV_APPLICATION_ID("PaymentDetailsEMVApplicationID"),
    PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER("PaymentDetailsAccountSequenceNumber"),
    PAYMENT_DETAILS_CUSTOMER_VERIFICATION("PaymentDetailsCustomerVerification"),
    PAYMENT_DETAILS_REMAINING_BALANCE("PaymentDetailsRemainingBalance"),
    PAYMENT_DETAILS_EXPIRATION_DATE("PaymentDetailsExpirationDate"),
    PAYMENT_DETAILS_MAGSTRIPE_SERVICE_CODE("PaymentDetailsMagstripeServiceCode"),
    PAYMENT_DETAILS_TC("PaymentDetailsTC"),
    /**
     * Last payment key; allPaymentDetails lists all eleven payment keys in this order, so a new
     * payment key appears in that list only if it is added there as well.
     */
    PAYMENT_DETAILS_AAC("PaymentDetailsAAC"),

    // clearing details
    CLEARING_DETAILS_TRANSACTION_IDENTIFIER("ClearingDetailsTransactionIdentifier"),
    CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER("ClearingDetailsOriginalTransactionIdentifier"),
    CLEARING_DETAILS_AUTHORIZATION_CODE("ClearingDetailsAuthorizationCode"),
    /**
     * An example where the string differs from the constant name: getKey() returns
     * "ClearingDetailsMerchantId", not "ClearingDetailsMerchantIdentifier".
     */
    CLEARING_DETAILS_MERCHANT_IDENTIFIER("ClearingDetailsMerchantId"),
    CLEARING_DETAILS_TERMINAL_ID("ClearingDetailsTerminalId"),
    /**
     * allClearingDetails lists all six clearing keys in this declaration order; a new clearing key
     * must be added there too.
     */
    CLEARING_DETAILS_REASON_CODE("ClearingDetailsReasonCode"),

    // merchant
    MERCHANT_DETAILS_PUBLIC_NAME("MerchantDetailsPublicName"),
    MERCHANT_DETAILS_ADDRESS("MerchantDetailsAddress"),
    MERCHANT_DETAILS_ZIP("MerchantDetailsZip"),
    MERCHANT_DETAILS_CITY("MerchantDetailsCity"),
    MERCHANT_DETAILS_COUNTRY("MerchantDetailsCountry"),
    MERCHANT_DETAILS_CONTACT("MerchantDetailsContact"),
    /**
     * Merchant keys have no grouping list.
     */
    MERCHANT_DETAILS_ADDITIONAL_INFORMATION("MerchantDetailsAdditionalInformation"),

    // dcc
    DCC_CONVERSION_RATE("DccConversionRate"),
    DCC_CONVERTED_AMOUNT_AND_CURRENCY("DccConvertedAmountAndCurrency"),
    DCC_DISCLAIMER("DccDisclaimer"),
    /**
     * The DCC keys appear in neither static list.
     */
    DCC_MARKUP("DccMarkup");

    /**
     * The payment detail keys in print order.
     */
    public static final List<ReceiptLineItemKey> allPaymentDetails = Collections.unmodifiableList(Arrays.asList(
            PAYMENT_DETAILS_SCHEME_OR_LABEL,
            PAYMENT_DETAILS_MASKED_ACCOUNT,
            PAYMENT_DETAILS_SOURCE,
            PAYMENT_DETAILS_EMV_APPLICATION_ID,
            PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER,
            PAYMENT_DETAILS_CUSTOMER_VERIFICATION,
            PAYMENT_DETAILS_REMAINING_BALANCE,
            PAYMENT_DETAILS_EXPIRATION_DATE,
            PAYMENT_DETAILS_MAGSTRIPE_SERVICE_CODE,
            PAYMENT_DETAILS_TC,
            PAYMENT_DETAILS_AAC));

    /**
     * The clearing detail keys in print order.
     */
    public static final List<ReceiptLineItemKey> allClearingDetails = Collections.unmodifiableList(Arrays.asList(
            CLEARING_DETAILS_TRANSACTION_IDENTIFIER,
            CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER,
            CLEARING_DETAILS_AUTHORIZATION_CODE,
            CLEARING_DETAILS_MERCHANT_IDENTIFIER,
            CLEARING_DETAILS_TERMINAL_ID,
            CLEARING_DETAILS_REASON_CODE));

    /**
     * Set once by the constructor and returned unchanged by getKey.
     */
    private String mName;

    ReceiptLineItemKey(String name) {
        mName = name;
    }

    /**
     * For example, DCC_MARKUP.getKey() returns "DccMarkup".
     */
    public String getKey() {
        return mName;
    }

}
