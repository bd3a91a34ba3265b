package io.mpos.transactionprovider;

/**
 * Coarse state of a print job.
 */
public enum PrintingProcessDetailsState {
    CREATED,
    FETCHING_TRANSACTION,
    CONNECTING_TO_ACCESSORY,
    SENDING_TO_PRINTER,
    COMPLETED,
    ABORTED,
    FAILED
}
