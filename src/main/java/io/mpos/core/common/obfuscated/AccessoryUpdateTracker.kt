/*
 * Records, per accessory, whether an update is in progress. startUpdate and stopUpdate set a flag
 * in a shared concurrent map, and isUpdateOngoing reads that flag back and logs only when it is
 * set.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.logger.logInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps track of ongoing accessory updates per accessory.
 */
open class AccessoryUpdateTracker {
    private val trackedParameters = ConcurrentHashMap<AccessoryParameters, Boolean>()

    fun startUpdate(accessoryParameters: AccessoryParameters) {
        trackedParameters[accessoryParameters] = true
    }

    fun stopUpdate(accessoryParameters: AccessoryParameters) {
        // Stores false instead of removing the entry, so each accessory that was ever started
        // keeps a key in the map.
        trackedParameters[accessoryParameters] = false
    }

    fun isUpdateOngoing(accessoryParameters: AccessoryParameters): Boolean {
        // A missing entry and a stored false both fall through to the final false.
        trackedParameters[accessoryParameters]?.run {
            if (this) {
                logInfo(TAG, "There is ongoing Update Process on this device ${accessoryParameters.accessoryFamily}")
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "AccessoryUpdateTracker"
    }
}
