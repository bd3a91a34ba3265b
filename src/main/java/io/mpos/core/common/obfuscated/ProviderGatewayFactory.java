package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderMode;

/**
 * Creates the account gateway for a provider mode.
 */
public interface ProviderGatewayFactory {
    ProviderGateway createGateway(ProviderMode providerMode);
}
