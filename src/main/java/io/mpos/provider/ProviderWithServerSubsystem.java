package io.mpos.provider;

/**
 * A {@link Provider} that talks to the backend itself (rather than through another provider).
 */
public interface ProviderWithServerSubsystem extends Provider {
}
