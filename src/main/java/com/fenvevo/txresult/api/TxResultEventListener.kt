/*
 * Forwards events from a channel to a callback inside a coroutine tied to a lifecycle owner's
 * scope.
 */
package com.fenvevo.txresult.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

class TxResultEventListener(
    private val eventChannel: ReceiveChannel<TxResultScreenEvent>,
    private val callback: TxResultEventCallback,
) {
    // Private

    private suspend fun receiveEvents() {
        // Ends only when the channel is closed or the coroutine is cancelled.
        for (event in eventChannel) {
            callback.onTxResultScreenEvent(event)
        }
    }

    fun waitForEventsUntilLifecycleDestroyed(lifecycleOwner: LifecycleOwner) {
        // The lifecycle scope is cancelled when the owner is destroyed, which stops the loop; the
        // callback runs on that scope's main-thread dispatcher.
        lifecycleOwner.lifecycleScope.launch {
            receiveEvents()
        }
    }

    // Interface

    interface TxResultEventCallback {
        fun onTxResultScreenEvent(event: TxResultScreenEvent)
    }
}
