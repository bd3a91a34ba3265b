/*
 * Key-value store contract for strings, numbers and booleans, with one-shot getters and Flow
 * variants that follow a key's value over time. Writes go through put, remove and clear. Reads
 * fall back to a caller-given default, except strings, which return null when the key is absent.
 */
package com.fenvevo.base.common.storage

import kotlinx.coroutines.flow.Flow

interface PreferenceStorage {

    fun put(key: String, value: String)

    fun put(key: String, value: Int)

    fun put(key: String, value: Long)

    fun put(key: String, value: Boolean)

    fun contains(key: String): Boolean

    fun getString(key: String): String?

    fun getInt(key: String, defaultValue: Int): Int

    fun getLong(key: String, defaultValue: Long): Long

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getFloat(key: String, defaultValue: Float): Float

    fun getStringAsFlow(key: String): Flow<String?>

    fun getIntAsFlow(key: String, defaultValue: Int): Flow<Int>

    fun getLongAsFlow(key: String, defaultValue: Long): Flow<Long>

    fun getBooleanAsFlow(key: String, defaultValue: Boolean): Flow<Boolean>

    fun getFloatAsFlow(key: String, defaultValue: Float): Flow<Float>

    fun remove(key: String)

    fun clear()
}
