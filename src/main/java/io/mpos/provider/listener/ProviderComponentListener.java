package io.mpos.provider.listener;

/**
 * Receives the events a provider reports about its own state.
 */
public interface ProviderComponentListener extends MposListener {
}
