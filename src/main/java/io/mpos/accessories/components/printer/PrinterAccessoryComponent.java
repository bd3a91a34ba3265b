package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.receipts.PrintLayout;

/**
 * The printer of an accessory.
 */
public interface PrinterAccessoryComponent extends AccessoryComponent {

    /**
     * Prints the layout; the listener learns whether it was printed.
     */
    void printReceipt(PrintLayout layout, ReceiptPrintingListener listener);
}
