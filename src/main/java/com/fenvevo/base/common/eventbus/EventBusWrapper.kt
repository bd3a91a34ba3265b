/*
 * Wraps an injected EventBus as one shared instance and forwards registration, posting and
 * sticky-event calls unchanged. It also adds a suspending helper that waits for the first event of
 * the given classes. That helper registers a temporary subscriber and resumes with the matching
 * event. It unregisters the subscriber on a match, on cancellation or on timeout.
 */
package com.fenvevo.base.common.eventbus

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Singleton
class EventBusWrapper @Inject constructor(
    private val eventBus: EventBus,
) {
    /**
     * Registering itself activates logEvent, and EventBus rejects an object with no subscriber
     * methods, so that annotated method is what lets this call succeed.
     */
    init {
        eventBus.register(this)
    }

    fun <T> getStickyEvent(eventClass: Class<T>): T? {
        return eventBus.getStickyEvent(eventClass)
    }

    fun isRegistered(subscriber: Any): Boolean {
        return eventBus.isRegistered(subscriber)
    }

    // Receives every posted event on a background thread
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun logEvent(event: Any) {
    }

    fun postEvent(event: Any) {
        eventBus.post(event)
    }

    fun postStickyEvent(event: Any) {
        eventBus.postSticky(event)
    }

    fun register(subscriber: Any) {
        eventBus.register(subscriber)
    }

    fun removeAllStickyEvents() {
        eventBus.removeAllStickyEvents()
    }

    fun removeStickyEvent(event: Any) {
        eventBus.removeStickyEvent(event)
    }

    fun unregister(subscriber: Any) {
        eventBus.unregister(subscriber)
    }

    suspend fun waitForOneOffEventsWithTimeout(timeout: Long, vararg classes: Class<*>): Any? {
        // Held outside the timeout block so the null branch below can still unregister the
        // listener after the timeout fires.
        var listener: Any? = null
        return withTimeoutOrNull(timeout) {
            suspendCancellableCoroutine<Any?> { continuation ->
                val listenerObject = object {
                    @Subscribe(threadMode = ThreadMode.MAIN)
                    fun onEvent(event: Any) {
                        // Compares exact classes, so a subclass of a requested class does not
                        // match. With no classes given, nothing ever matches and the call returns
                        // null once the timeout elapses.
                        if (classes.any { clazz -> clazz == event::class.java }) {
                            unregister(this)
                            continuation.resume(event)
                        }
                    }
                }
                listener = listenerObject
                register(listenerObject)
                continuation.invokeOnCancellation {
                    unregister(listenerObject)
                    continuation.resume(null)
                }
            }
        } ?: run {
            listener?.let(::unregister)
            null
        }
    }
}
