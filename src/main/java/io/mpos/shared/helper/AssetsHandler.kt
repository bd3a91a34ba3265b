package io.mpos.shared.helper

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.platform.AssetsLoader
import io.mpos.utils.readEntireStreamAsString
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import java.io.InputStream

/**
 * Reads the SDK's assets through the platform's [AssetsLoader]. [init] must be called once the
 * platform is known; [getInstance] then returns the handler. A missing asset is reported as
 * SDK_RESOURCES_NOT_FOUND.
 */
class AssetsHandler private constructor(private val assetsLoader: AssetsLoader) {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * @throws MposRuntimeException when the asset does not exist
     */
    fun resolveAndCheckAsset(path: String): InputStream =
        assetsLoader.openAsset(path)
            ?: throw MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "Asset not found: $path")

    fun readAssetIntoString(path: String): String = resolveAndCheckAsset(path).readEntireStreamAsString()

    /**
     * Reads a JSON object asset whose values are all of the given class, keyed by their names.
     */
    fun <V> mapJSONAsset(path: String, valueClass: Class<V>): Map<String, V> {
        val valueSerializer = serializerFor(valueClass)
        return json.parseToJsonElement(readAssetIntoString(path)).jsonObject
            .mapValues { (_, element) -> json.decodeFromJsonElement(valueSerializer, element) }
    }

    /**
     * Reads a JSON object asset whose keys are names of the given enum; keys that name no
     * constant are skipped.
     */
    fun <K : Enum<K>, V> mapJSONAssetGeneric(path: String, keyClass: Class<K>, valueClass: Class<V>): Map<K, V> {
        val constants = keyClass.enumConstants.associateBy { it.name }
        return mapJSONAsset(path, valueClass)
            .mapNotNull { (key, value) -> constants[key]?.let { it to value } }
            .toMap()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <V> serializerFor(valueClass: Class<V>): KSerializer<V> = serializer(valueClass) as KSerializer<V>

    companion object {
        @Volatile
        private var instance: AssetsHandler? = null

        @JvmStatic
        fun init(assetsLoader: AssetsLoader) {
            instance = AssetsHandler(assetsLoader)
        }

        /**
         * @throws NullPointerException when [init] has not been called yet
         */
        @JvmStatic
        fun getInstance(): AssetsHandler =
            instance ?: throw NullPointerException("AssetsHandler.init needs to be called first")
    }
}
