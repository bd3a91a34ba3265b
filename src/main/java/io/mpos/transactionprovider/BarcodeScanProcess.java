package io.mpos.transactionprovider;

/**
 * Handle of a running BarcodeScan process.
 */
public interface BarcodeScanProcess {
}
