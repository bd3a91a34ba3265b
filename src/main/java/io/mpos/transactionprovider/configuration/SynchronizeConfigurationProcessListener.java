package io.mpos.transactionprovider.configuration;

/**
 * Receives the updates of a configuration synchronization.
 */
public interface SynchronizeConfigurationProcessListener {
}
