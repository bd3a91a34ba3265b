package io.mpos.transactionprovider.offline;

/**
 * Operations on transactions stored offline.
 */
public interface OfflineModule {
}
