/*
 * Wakes the card reader and suspends until the event bus reports the outcome or ten seconds pass.
 * The caller switches to the main dispatcher, stores the pending continuation, subscribes to
 * reader events and asks the reader manager to clean and wake the device. The first ready,
 * already-connected or error event resumes the caller with a Result and unsubscribes; a timeout
 * cancels the wait instead.
 */
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.cardreader.events.ReaderAlreadyConnectedEvent
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WakeupCardReaderUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
    /**
     * Holds the one pending wait; while it is null, event handlers do nothing.
     */
    private var continuation: CancellableContinuation<Result<Boolean>>? = null

    private suspend fun doCleanAndWakeUpCardReader(): Result<Boolean> =
        suspendCancellableCoroutine { cont ->
            continuation = cont
            // Start register ONLY here
            if (!eventBusWrapper.isRegistered(this)) {
                eventBusWrapper.register(this)
            }
            // The wake request is sent only after subscribing, so events raised in response cannot
            // arrive before a listener exists.
            readerCoreManager.cleanAndWakePinPlusDevice()

            continuation?.invokeOnCancellation {
                // Stop listening for reader events
                unSubscribe()
            }
        }

    private fun resumeAndUnsubscribe(value: Result<Boolean>) {
        // The lambda runs only if the waiting coroutine was already cancelled when the result is
        // delivered.
        continuation?.resume(value) { unSubscribe() }
        // Clearing the continuation turns any later event into a no-op.
        unSubscribe()
    }

    private fun unSubscribe() {
        eventBusWrapper.unregister(this)
        continuation = null
    }

    // Wakes the reader on the main dispatcher; yields a failure if no event arrives in time
    suspend operator fun invoke(): Result<Boolean> {
        val result = withContext(coroutinesDispatcherProvider.main) {
            // When the time runs out, the suspension is cancelled, the cancellation handler
            // unsubscribes, and null is returned.
            withTimeoutOrNull(WAKE_UP_TIMEOUT) {
                doCleanAndWakeUpCardReader()
            }
        }
        // For example, if no event arrives within 10_000 ms, the result is null, which is mapped
        // to a failure.
        return result ?: Result.failure(Exception("Timeout error"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderDisconnect(cardReaderErrorEvent: CardReaderErrorEvent) {
        resumeAndUnsubscribe(Result.failure(Exception("Card reader connection failed")))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderReady(cardReaderConnectedEvent: CardReaderReadyEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderAlreadyConnected(readerAlreadyConnectedEvent: ReaderAlreadyConnectedEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    private companion object {
        /**
         * The value is in milliseconds, as withTimeoutOrNull takes a Long in milliseconds.
         */
        const val WAKE_UP_TIMEOUT = 10_000L
    }
}
