package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

/**
 * ServerSyncResult types come back from the server gateway and StorageResult types from the
 * storage gateway, matching their Gateway types.
 */
internal sealed class FeatureToggleAction {
    data class ServerSyncStart(val merchantId: String, val providerMode: ProviderMode) : FeatureToggleAction()

    sealed class ServerSyncResult : FeatureToggleAction() {
        data class ServerSyncFinished(val merchantId: String, val providerMode: ProviderMode, val featureToggles: List<String>) : ServerSyncResult()
        /**
         * Marks the server state up to date and leaves the toggles unchanged.
         */
        object ServerSyncNoChangeAction : ServerSyncResult()
    }

    sealed class StorageResult : FeatureToggleAction() {
        object ClearStorageAction : StorageResult()
    }
}
