package com.fenvevo.base.common.extensions

import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData

/**
 * Helper method that updates the current value of the `LiveData` with the given [block].
 *
 * The given type of the receiver is [MutableLiveData], for that reason, the type of the
 * [block] parameter and the returning block is T (the inner type of the `LiveData`).
 *
 * Nothing happens if the current value is null. The new value is only set if it differs
 * from the current one.
 *
 * @param block the transformation of the current LiveData
 */
@MainThread
fun <T : Any> MutableLiveData<T>.update(block: T.() -> T) {
    value?.let { prevValue ->
        val newValue = block(prevValue)
        // Compared with equals, so a block returning an equal value, such as an unchanged data
        // class copy, notifies no observers.
        if (newValue != prevValue) {
            value = newValue
        }
    }
}
