/*
 * Callbacks of a print job: onStatusChanged for progress and onCompleted when it ends, both with
 * the job and its details.
 */
package io.mpos.transactionprovider;

/**
 * Updates of a print job.
 */
public interface PrintingProcessListener {

    void onStatusChanged(PrintingProcess printingProcess, PrintingProcessDetails details);

    void onCompleted(PrintingProcess printingProcess, PrintingProcessDetails details);
}
