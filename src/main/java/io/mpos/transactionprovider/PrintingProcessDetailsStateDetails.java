/*
 * Fine-grained print job states, reported by PrintingProcessDetails.getStateDetails next to the
 * coarser PrintingProcessDetailsState.
 */
package io.mpos.transactionprovider;

/**
 * Fine-grained state of a print job.
 */
public enum PrintingProcessDetailsStateDetails {
    INITIALIZED,
    FETCHING_TRANSACTION,
    CONNECTING_TO_ACCESSORY,
    CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER,
    CONNECTING_TO_PRINTER,
    SENDING_TO_PRINTER,
    SENT_TO_PRINTER,
    ABORTED,
    FAILED
}
