/*
 * Creates a ProviderGateway for a given provider mode.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

interface ProviderGatewayFactory {
    fun createGateway(providerMode: ProviderMode): ProviderGateway
}
