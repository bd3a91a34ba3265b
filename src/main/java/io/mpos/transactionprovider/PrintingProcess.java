/*
 * Handle of a running print job. canAbort and requestAbort let a caller try to stop it. The
 * getters expose the accessory, printer component and receipt the job uses.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.transactions.receipts.Receipt;

/**
 * A running print job.
 */
public interface PrintingProcess {

    boolean canAbort();

    boolean requestAbort();

    Accessory getAccessory();

    PrinterAccessoryComponent getPrinterAccessoryComponent();

    Receipt getReceipt();
}
