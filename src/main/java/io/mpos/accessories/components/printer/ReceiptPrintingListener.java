/*
 * Reports the printing outcome and passes back the layout, so the caller can tell which layout it
 * concerns.
 */
package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.PrintLayout;

/**
 * Callbacks for: receipt printing listener.
 */
public interface ReceiptPrintingListener {

    void failure(PrintLayout layout, MposError error);

    void success(PrintLayout layout);
}
