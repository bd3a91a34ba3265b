/*
 * Builds the success and failure result screens and relays screen events between senders and a
 * lifecycle-bound listener through one shared channel. Senders call sendEvent;
 * registerEventCallback starts a listener that drains the same channel into a callback.
 */
package com.fenvevo.txresult.api

import androidx.lifecycle.LifecycleOwner
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.failed.TransactionFailedFragment
import com.fenvevo.txresult.success.TransactionSuccessFragment
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

@Singleton
class TxResultApi @Inject constructor() {

    fun createTransactionFailedScreen(): TransactionResultFragment {
        return TransactionFailedFragment()
    }

    fun createTransactionSuccessScreen(transactionSuccessScreenData: TransactionSuccessScreenData): TransactionResultFragment {
        return TransactionSuccessFragment.newInstance(transactionSuccessScreenData)
    }

    /**
     * Default capacity is rendezvous, so each send waits for a receiver; with several registered
     * listeners, each event reaches only one of them.
     */
    private val eventChannel = Channel<TxResultScreenEvent>()
    val receiveEventChannel: ReceiveChannel<TxResultScreenEvent> = eventChannel

    fun registerEventCallback(
        lifecycleOwner: LifecycleOwner,
        callback: TxResultEventListener.TxResultEventCallback
    ) {
        TxResultEventListener(receiveEventChannel, callback).waitForEventsUntilLifecycleDestroyed(lifecycleOwner)
    }

    /**
     * Suspends until a listener takes the event, so with no listener registered the caller stays
     * suspended.
     */
    suspend fun sendEvent(event: TxResultScreenEvent) {
        eventChannel.send(event)
    }
}
