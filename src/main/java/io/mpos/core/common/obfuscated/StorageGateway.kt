/*
 * Runs feature toggle storage requests on the given coroutine scope through BaseGateway. Each
 * request saves or clears records and then sends a response.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

class StorageGateway(
    private val storage: FeatureToggleStorage,
    storageScope: CoroutineScope
) : BaseGateway<Any?, FeatureToggleAction>(storageScope, "StorageGateway") {

    override suspend fun handleRequest(request: Any?) {
        // Any request that is not a StorageAction, null included, makes this cast throw.
        return processRequest(request as StorageAction)
    }

    protected fun processRequest(request: StorageAction) {
        when (request) {
            is StorageAction.Save -> storage.saveRecords(
                merchantIdentifier = request.merchantId,
                providerMode = request.providerMode,
                records = request.records
            )

            StorageAction.Clear -> storage.clearRecords()
        }

        // Sent after either branch, but only if the storage call returned without throwing.
        sendResponse(FeatureToggleAction.StorageAction.ClearStorageAction)
    }

}
