/*
 * Provides a preference store for environment settings by forwarding every PreferenceStorage
 * operation to one delegate, which the injected builder creates under a fixed store name. Its only
 * logic of its own is reading and writing the environment name under a private key. Both of those
 * calls go through the same forwarding methods, so that value shares the delegate's storage and
 * lifetime with every other key.
 */
package com.fenvevo.base.common.environment

import com.fenvevo.base.common.storage.PreferenceStorage
import com.fenvevo.base.common.storage.PreferenceStorageBuilder
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class EnvironmentStorage @Inject constructor(
    preferenceBuilder: PreferenceStorageBuilder,
) : PreferenceStorage {

    /**
     * Built once per instance at construction, and every override below reads and writes only this
     * delegate.
     */
    private val delegate: PreferenceStorage = preferenceBuilder.build("kaching_user_preferences")

    override fun put(key: String, value: Int) {
        delegate.put(key, value)
    }

    override fun put(key: String, value: Long) {
        delegate.put(key, value)
    }

    override fun put(key: String, value: String) {
        delegate.put(key, value)
    }

    override fun put(key: String, value: Boolean) {
        delegate.put(key, value)
    }

    /**
     * Because setEnvironmentName writes through this same delegate, clearing the store also
     * removes the saved environment name.
     */
    override fun clear() {
        delegate.clear()
    }

    override fun contains(key: String): Boolean = delegate.contains(key)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        delegate.getBoolean(key, defaultValue)

    override fun getBooleanAsFlow(key: String, defaultValue: Boolean): Flow<Boolean> =
        delegate.getBooleanAsFlow(key, defaultValue)

    /**
     * Returns the nullable result of getString with no default, so callers must handle the case
     * where no name has been stored yet.
     */
    fun getEnvironmentName() = getString(KEY_ENVIRONMENT_NAME)

    override fun getFloat(key: String, defaultValue: Float): Float =
        delegate.getFloat(key, defaultValue)

    override fun getFloatAsFlow(key: String, defaultValue: Float): Flow<Float> =
        delegate.getFloatAsFlow(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int =
        delegate.getInt(key, defaultValue)

    override fun getIntAsFlow(key: String, defaultValue: Int): Flow<Int> =
        delegate.getIntAsFlow(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long =
        delegate.getLong(key, defaultValue)

    override fun getLongAsFlow(key: String, defaultValue: Long): Flow<Long> =
        delegate.getLongAsFlow(key, defaultValue)

    override fun getString(key: String): String? =
        delegate.getString(key)

    override fun getStringAsFlow(key: String): Flow<String?> =
        delegate.getStringAsFlow(key)

    override fun remove(key: String) {
        delegate.remove(key)
    }

    fun setEnvironmentName(name: String) {
        put(KEY_ENVIRONMENT_NAME, name)
    }

    companion object {

        private const val KEY_ENVIRONMENT_NAME = "environment_name"
    }
}
