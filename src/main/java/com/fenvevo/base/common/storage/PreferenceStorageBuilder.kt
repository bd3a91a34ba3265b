package com.fenvevo.base.common.storage

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

private inline fun <reified T> SharedPreferences.asFlow(
    key: String,
    noinline getMethod: () -> T
): Flow<T> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            trySend(getMethod())
        }
    }
    // Registered before the first read so no change between the two is lost.
    registerOnSharedPreferenceChangeListener(listener)
    trySend(getMethod()) // Initial value
    // Unregisters once collection stops.
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}
