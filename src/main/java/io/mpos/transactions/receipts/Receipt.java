package io.mpos.transactions.receipts;

/**
 * A receipt of a transaction, for the customer or the merchant.
 */
public interface Receipt extends SimpleReceipt {

    default ReceiptLineItem getReceiptType() {
        return getReceiptLineItem(ReceiptLineItemKey.RECEIPT_TYPE);
    }

    default ReceiptLineItem getIdentifier() {
        return getReceiptLineItem(ReceiptLineItemKey.IDENTIFIER);
    }
}
