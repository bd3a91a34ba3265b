/*
 * Picks an AbstractAccountProcessor for the provider mode once, at construction, and forwards
 * every interface call to it through Kotlin class delegation.
 */
package io.mpos.shared.processors

import io.mpos.core.common.obfuscated.MockAccountProcessor
import io.mpos.core.common.obfuscated.ProviderGatewayFactory
import io.mpos.provider.ProviderMode

class AccountProcessor(
        providerMode: ProviderMode,
        payworksAccountProcessorFactory: ProviderGatewayFactory

) : AbstractAccountProcessor by processorFor(
        providerMode,
        payworksAccountProcessorFactory)

private fun processorFor(
        providerMode: ProviderMode,
        payworksAccountProcessorFactory: ProviderGatewayFactory

): AbstractAccountProcessor = when (providerMode) {
    /**
     * MOCK gets a local mock processor, and every other mode goes to the factory's gateway.
     */
    ProviderMode.MOCK -> MockAccountProcessor()
    else -> payworksAccountProcessorFactory.createGateway(providerMode)
}
