package io.mpos.provider.listener;

/**
 * Marker of the listeners a provider dispatches its results to.
 */
public interface MposListener {
}
