package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.Storage
import io.mpos.logger.logInfo
import io.mpos.provider.ProviderMode
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.FileNotFoundException

/**
 * Keeps the last known feature toggles of each merchant and provider mode in a [Storage], one
 * JSON file per merchant and mode.
 */
class FeatureToggleStorage(private val storage: Storage) {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * @return the stored toggles, or empty records when nothing (readable) was stored
     */
    fun loadRecords(merchantId: String, providerMode: ProviderMode): StorageRecords = try {
        json.decodeFromString(StorageRecords.serializer(), storage.readFromFile(fileName(merchantId, providerMode)))
    } catch (e: FileNotFoundException) {
        StorageRecords()
    } catch (e: SerializationException) {
        logInfo(TAG, "Stored feature toggles could not be read: ${e.message}")
        StorageRecords()
    }

    fun saveRecords(merchantIdentifier: String, providerMode: ProviderMode, records: StorageRecords) {
        storage.saveToFile(fileName(merchantIdentifier, providerMode), json.encodeToString(StorageRecords.serializer(), records))
    }

    fun clearRecords(): Boolean = storage.clear()

    private fun fileName(merchantId: String, providerMode: ProviderMode) = "${providerMode.name}-$merchantId.json"

    private companion object {
        const val TAG = "FeatureToggleStorage"
    }
}
