/*
 * Immutable snapshot of feature toggle state: the toggle names, whether storage is saving, server
 * sync progress, the merchant and provider mode that own the toggles, and the last sync time. A
 * new state is made only by building a new instance, for example with copy.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

data class FeatureToggleState(
    val featureToggles: List<String> = listOf(),
    val storageState: StorageState = StorageState.IDLE,
    val serverState: ServerState = ServerState.ServerStateIdle,
    val featureToggleOwner: FeatureToggleOwner = FeatureToggleOwner("", ProviderMode.UNKNOWN),
    val lastSyncTimestamp: Long = 0L,
    val storageLoadDisabled: Boolean = false,
) {
    enum class StorageState {
        IDLE,
        SAVING,
    }

    sealed class ServerState {
        object ServerStateIdle : ServerState()
        object ServerStateUpToDate : ServerState()
        /**
         * Syncing carries its own owner, so the owner being synced is held apart from the
         * top-level featureToggleOwner.
         */
        data class ServerStateSyncing(val featureToggleOwner: FeatureToggleOwner) : ServerState() {
            override fun toString(): String {
                return "Syncing(featureToggleOwner=$featureToggleOwner)"
            }
        }
    }

    data class FeatureToggleOwner(
        val merchantId: String,
        val providerMode: ProviderMode,
    ) {
        /**
         * Prints as "[<merchantId> + <providerMode>]" instead of the data-class default form.
         */
        override fun toString(): String {
            return "[$merchantId + $providerMode]"
        }
    }

    /**
     * Prefixed State, and nested values print through their own custom toString forms.
     */
    override fun toString(): String {
        return "State(featureToggles=$featureToggles, storageState=$storageState, serverState=$serverState, " +
            "featureToggleOwner=$featureToggleOwner, lastSyncTimestamp=$lastSyncTimestamp, " +
            "storageLoadDisabled=$storageLoadDisabled)"
    }
}
