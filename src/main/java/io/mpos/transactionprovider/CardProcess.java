package io.mpos.transactionprovider;

/**
 * Handle of a running Card process.
 */
public interface CardProcess {
}
