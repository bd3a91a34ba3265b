/*
 * Declares a factory that builds an AccountProcessor for a given provider mode.
 */
package io.mpos.shared.processors

import io.mpos.provider.ProviderMode

interface AccountProcessorFactory {
    fun create(providerMode: ProviderMode): AccountProcessor
}
