/*
 * Declares a queue that schedules voids of transactions, each tagged with a reason, and takes
 * provider options to register.
 */
package io.mpos.shared.processors.payworks

import io.mpos.provider.ProviderOptions

interface VoidQueue {

    enum class VoidReason {
        INCONCLUSIVE_STATUS,
        ERROR_STATUS,
        LOGOUT,
        MERCHANT_ABORTED
    }

    fun addProviderOptions(providerOptions: ProviderOptions)

    suspend fun scheduleVoid(transactionId: String, voidReason: VoidReason, providerOptions: ProviderOptions): Boolean

}
