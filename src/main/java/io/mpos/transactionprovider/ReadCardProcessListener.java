package io.mpos.transactionprovider;

/**
 * Receives the updates of a ReadCard process.
 */
public interface ReadCardProcessListener {
}
