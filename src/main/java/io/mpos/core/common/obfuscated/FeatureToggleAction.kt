package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

/**
 * ServerSyncResult types come back from the server gateway and StorageAction types from the
 * storage gateway, matching their Gateway types.
 */
sealed class FeatureToggleAction {
    data class ServerSyncStartAction(val merchantId: String, val providerMode: ProviderMode) : FeatureToggleAction()

    sealed class ServerSyncResult : FeatureToggleAction() {
        data class ServerSyncFinishedAction(val merchantId: String, val providerMode: ProviderMode, val featureToggles: List<String>) : ServerSyncResult()
        /**
         * Marks the server state up to date and leaves the toggles unchanged.
         */
        object ServerSyncNoChangeAction : ServerSyncResult()
    }

    sealed class StorageAction : FeatureToggleAction() {
        object ClearStorageAction : StorageAction()
    }
}

/**
 * The request the server gateway takes: sync the toggles of one merchant in one provider mode.
 */
internal sealed class SyncFeatureToggles {
    data class SyncFeatureTogglesKey(val merchantId: String, val providerMode: ProviderMode) : SyncFeatureToggles()
}
