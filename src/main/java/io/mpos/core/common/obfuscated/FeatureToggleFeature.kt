/*
 * Keeps the feature-toggle state for one merchant and provider mode and reacts to actions coming
 * back from the storage and server gateways. A start action marks the state as syncing for that
 * owner and sends a sync request to the server gateway. A finished action for the same owner
 * installs the toggles and records the sync time, then asks the storage gateway to save them. The
 * no-change and clear-storage actions only move the server state to up to date or the storage
 * state to idle.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.FeatureToggleAction.ServerSyncResult.ServerSyncFinishedAction
import io.mpos.core.common.obfuscated.FeatureToggleAction.ServerSyncResult.ServerSyncNoChangeAction
import io.mpos.core.common.obfuscated.FeatureToggleAction.ServerSyncStartAction
import io.mpos.core.common.obfuscated.FeatureToggleAction.StorageAction.ClearStorageAction
import io.mpos.core.common.obfuscated.FeatureToggleState.FeatureToggleOwner
import io.mpos.core.common.obfuscated.FeatureToggleState.ServerState
import io.mpos.core.common.obfuscated.FeatureToggleState.StorageState
import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.currentState
import io.mpos.utils.exhaustive

internal class FeatureToggleFeature(
    state: FeatureToggleState,
    private val storageGateway: Gateway<Any?, FeatureToggleAction>,
    private val serverGateway: Gateway<SyncFeatureToggles, FeatureToggleAction>,
    private val currentTimestamp: () -> Long = { System.currentTimeMillis() },
    featureScope: kotlinx.coroutines.CoroutineScope
) : BaseFeature<FeatureToggleState, FeatureToggleAction>(
    state,
    featureScope,
    listOf(storageGateway, serverGateway),
    "FeatureToggle"
) {
    override suspend fun handleAction(action: FeatureToggleAction) {
        when (action) {
            is ServerSyncStartAction -> handleSyncStarted(action)
            is ServerSyncFinishedAction -> handleServerUpdate(action)
            ServerSyncNoChangeAction -> setServerUpToDateState()
            ClearStorageAction -> setIdleState()
        }.exhaustive
    }

    private suspend fun handleSyncStarted(action: ServerSyncStartAction) {
        val (merchantId, providerMode) = action
        val state = currentState
        val currentFeatureToggleOwner = FeatureToggleOwner(merchantId = merchantId, providerMode = providerMode)
        val serverState = state.serverState
        // A second start for the owner already being synced is dropped, so at most one request per
        // owner is in flight.
        if (serverState is ServerState.ServerStateSyncing && serverState.featureToggleOwner == currentFeatureToggleOwner) {
            // a sync for this owner is already in flight
            return
        }
        // one hour in milliseconds
        if (state.featureToggleOwner == currentFeatureToggleOwner &&
            serverState != ServerState.ServerStateUpToDate &&
            state.lastSyncTimestamp + 3_600_000L > currentTimestamp()
        ) {
            // For the same owner, a start within an hour of the last sync is skipped unless the
            // server state is up to date, e.g. a last sync at 1,000,000 ms blocks starts until the
            // clock passes 4,600,000 ms.
            return
        }

        // Syncing is set before the request goes out, so a repeated start that arrives meanwhile
        // hits the early return above.
        updateState {
            copy(serverState = ServerState.ServerStateSyncing(currentFeatureToggleOwner))
        }

        serverGateway.sendRequest(
            SyncFeatureToggles.SyncFeatureTogglesKey(
                merchantId,
                providerMode
            )
        )
    }

    private suspend fun handleServerUpdate(action: ServerSyncFinishedAction) {
        val (merchantId, providerMode, featureToggles) = action
        val state = currentState
        val serverState = state.serverState
        // A result that arrives when no sync is running is ignored.
        if (serverState !is ServerState.ServerStateSyncing) return

        val expectedFeatureToggleOwner = FeatureToggleOwner(
            merchantId = merchantId,
            providerMode = providerMode
        )

        // A result for an owner other than the one being synced is dropped, for example a late
        // reply after the merchant or provider mode changed.
        if (serverState.featureToggleOwner != expectedFeatureToggleOwner) return

        // The timestamp written here feeds the one-hour check in handleSyncStarted, and the owner
        // is taken from the syncing state.
        updateState {
            copy(
                featureToggles = featureToggles,
                serverState = ServerState.ServerStateIdle,
                featureToggleOwner = serverState.featureToggleOwner,
                lastSyncTimestamp = currentTimestamp(),
                storageLoadDisabled = true
            )
        }

        // The save is sent only after the in-memory state has been updated.
        storageGateway.sendRequest(
            StorageAction.Save(
                merchantId,
                providerMode,
                StorageRecords(featureToggles)
            )
        )
    }

    // Up to date lifts the one-hour skip, so the next start for the same owner syncs again.
    private suspend fun setServerUpToDateState() {
        updateState {
            copy(serverState = ServerState.ServerStateUpToDate)
        }
    }

    private suspend fun setIdleState() {
        updateState {
            copy(storageState = StorageState.IDLE)
        }
    }
}
