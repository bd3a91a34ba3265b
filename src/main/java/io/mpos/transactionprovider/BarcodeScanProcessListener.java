package io.mpos.transactionprovider;

/**
 * Receives the updates of a BarcodeScan process.
 */
public interface BarcodeScanProcessListener {
}
