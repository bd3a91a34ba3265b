/*
 * Builds a ForceVoidTransactionService for the given provider options.
 */
package io.mpos.shared.network.services

import io.mpos.provider.ProviderOptions

interface ForceVoidTransactionServiceFactory {
    fun create(providerOptions: ProviderOptions): ForceVoidTransactionService
}
