/*
 * Requests to the feature toggle storage: save one merchant's records for a provider mode, or
 * clear the stored records.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

sealed class StorageAction {
    data class Save(
        val merchantId: String,
        val providerMode: ProviderMode,
        val records: StorageRecords
    ) : StorageAction()

    object Clear : StorageAction()
}
