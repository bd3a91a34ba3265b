/*
 * Supplies PreferenceStorage backed by private SharedPreferences files. The builder opens a file
 * by name and wraps it in SharedPreferencesStorage, which maps each call directly onto
 * SharedPreferences. Writes use apply, so they reach disk asynchronously. The Flow getters share
 * asFlow, which emits the current value and then a fresh read on each change to the watched key.
 */
package com.fenvevo.base.common.storage

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Each collector registers its own listener, and getMethod is re-run for every emission rather
 * than a cached value being reused.
 */
private inline fun <reified T> SharedPreferences.asFlow(
    key: String,
    noinline getMethod: () -> T
): Flow<T> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            // trySend drops the value instead of suspending when the buffer is full, because the
            // listener cannot suspend.
            trySend(getMethod())
        }
    }
    // Registering before the first read means a change made between the two still produces an
    // emission.
    registerOnSharedPreferenceChangeListener(listener)
    trySend(getMethod()) // Initial value
    // Keeps the flow open until the collector cancels, then unregisters the listener.
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}

/**
 * Builds PreferenceStorage instances, each backed by the app's SharedPreferences file of the given
 * name.
 */
class PreferenceStorageBuilder @Inject constructor(
    private val context: Context,
) {
    /**
     * Android returns one SharedPreferences instance per name, so storages built with the same
     * name share their data.
     */
    fun build(name: String): PreferenceStorage =
        SharedPreferencesStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE))
}

private class SharedPreferencesStorage(
    private val preferences: SharedPreferences,
) : PreferenceStorage {

    override fun put(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun put(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun put(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun contains(key: String): Boolean = preferences.contains(key)

    override fun getString(key: String): String? = preferences.getString(key, null)

    override fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun getFloat(key: String, defaultValue: Float): Float = preferences.getFloat(key, defaultValue)

    override fun getStringAsFlow(key: String): Flow<String?> = preferences.asFlow(key) { getString(key) }

    override fun getIntAsFlow(key: String, defaultValue: Int): Flow<Int> =
        preferences.asFlow(key) { getInt(key, defaultValue) }

    override fun getLongAsFlow(key: String, defaultValue: Long): Flow<Long> =
        preferences.asFlow(key) { getLong(key, defaultValue) }

    override fun getBooleanAsFlow(key: String, defaultValue: Boolean): Flow<Boolean> =
        preferences.asFlow(key) { getBoolean(key, defaultValue) }

    override fun getFloatAsFlow(key: String, defaultValue: Float): Flow<Float> =
        preferences.asFlow(key) { getFloat(key, defaultValue) }

    override fun remove(key: String) = preferences.edit().remove(key).apply()

    override fun clear() = preferences.edit().clear().apply()
}
