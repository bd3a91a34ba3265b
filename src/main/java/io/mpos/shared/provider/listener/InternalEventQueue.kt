/*
 * Keeps one copy-on-write list of listeners per listener interface in a map, and each typed add or
 * remove method goes to its interface's list. fire looks up the list for the class it is given and
 * makes one eventDispatcher.fire call per listener, each running the caller's ListenerDispatcher
 * on that listener. The map is guarded by its own monitor, while the lists need no lock, so
 * registration can run while an event is being handed out. reset drops every list at once.
 */
package io.mpos.shared.provider.listener

import io.mpos.core.common.obfuscated.ListenerDispatcher
import io.mpos.platform.EventDispatcher
import io.mpos.provider.listener.AbortTransactionListener
import io.mpos.provider.listener.AccessoryComponentListener
import io.mpos.provider.listener.AccessoryConnectionStateListener
import io.mpos.provider.listener.AccessoryProvisionListener
import io.mpos.provider.listener.AccessoryUpdateListener
import io.mpos.provider.listener.CaptureTransactionListener
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener
import io.mpos.provider.listener.MposListener
import io.mpos.provider.listener.ProviderComponentListener
import io.mpos.provider.listener.QueryTransactionsListener
import io.mpos.provider.listener.RefundTransactionListener
import io.mpos.provider.listener.SendCustomerReceiptListener
import io.mpos.provider.listener.TipAdjustTransactionListener
import io.mpos.provider.listener.TransactionListener
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.provider.listener.TransactionRegisterListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the integrator's listeners by kind and hands each event to every listener of its kind, on
 * the event dispatcher's thread. A listener added twice is called once.
 */
class InternalEventQueue(private val eventDispatcher: EventDispatcher) {

    /**
     * Keys are the exact interface classes the add methods use; a listener is reached only by
     * firing the key it was added under, never a superinterface or subclass of it.
     */
    private val listeners = HashMap<Class<out MposListener>, CopyOnWriteArrayList<MposListener>>()

    /**
     * Creates and stores an empty list the first time a kind is asked for, even by remove or fire,
     * so callers never get null; the lock covers only the lookup, not later use of the list.
     */
    private fun listenersOf(type: Class<out MposListener>): CopyOnWriteArrayList<MposListener> =
        synchronized(listeners) { listeners.getOrPut(type) { CopyOnWriteArrayList() } }

    private fun add(type: Class<out MposListener>, listener: MposListener?) {
        // Null is ignored, and addIfAbsent matches by equals, so two distinct objects that are
        // equal also count as one entry.
        if (listener != null) listenersOf(type).addIfAbsent(listener)
    }

    private fun remove(type: Class<out MposListener>, listener: MposListener?) {
        // Removing a listener that was never added leaves the list unchanged.
        listenersOf(type).remove(listener)
    }

    /**
     * Calls event.dispatch for each listener of the given kind registered now.
     */
    fun <T : MposListener> fire(type: Class<T>, event: ListenerDispatcher<T>) {
        // forEach on a CopyOnWriteArrayList walks the array as it stood when the loop began: a
        // listener added during the loop misses this event, and one removed during it is still
        // handed the event. type.cast holds because each list only receives listeners through the
        // add method typed for its key.
        listenersOf(type).forEach { listener ->
            eventDispatcher.fire { event.dispatch(type.cast(listener)) }
        }
    }

    /**
     * Forgets every registered listener.
     */
    fun reset() {
        // Empties the map rather than each list, so a fire already looping keeps its own snapshot;
        // the next lookup of any kind builds a fresh empty list.
        synchronized(listeners) { listeners.clear() }
    }

    /**
     * Each add and remove pair below fixes the key class, and fire must be called with that same
     * class to reach its listeners.
     */
    fun addAccessoryComponentListener(listener: AccessoryComponentListener?) = add(AccessoryComponentListener::class.java, listener)
    fun removeAccessoryComponentListener(listener: AccessoryComponentListener?) = remove(AccessoryComponentListener::class.java, listener)

    fun addAccessoryConnectionStateListener(listener: AccessoryConnectionStateListener?) = add(AccessoryConnectionStateListener::class.java, listener)
    fun removeAccessoryConnectionStateListener(listener: AccessoryConnectionStateListener?) = remove(AccessoryConnectionStateListener::class.java, listener)

    fun addAccessoryProvisionListener(listener: AccessoryProvisionListener?) = add(AccessoryProvisionListener::class.java, listener)
    fun removeAccessoryProvisionListener(listener: AccessoryProvisionListener?) = remove(AccessoryProvisionListener::class.java, listener)

    fun addAccessoryUpdateListener(listener: AccessoryUpdateListener?) = add(AccessoryUpdateListener::class.java, listener)
    fun removeAccessoryUpdateListener(listener: AccessoryUpdateListener?) = remove(AccessoryUpdateListener::class.java, listener)

    fun addCaptureTransactionListener(listener: CaptureTransactionListener?) = add(CaptureTransactionListener::class.java, listener)
    fun removeCaptureTransactionListener(listener: CaptureTransactionListener?) = remove(CaptureTransactionListener::class.java, listener)

    fun addIncrementalAuthorizationTransactionListener(listener: IncrementalAuthorizationTransactionListener?) = add(IncrementalAuthorizationTransactionListener::class.java, listener)
    fun removeIncrementalAuthorizationTransactionListener(listener: IncrementalAuthorizationTransactionListener?) = remove(IncrementalAuthorizationTransactionListener::class.java, listener)

    fun addProviderComponentListener(listener: ProviderComponentListener?) = add(ProviderComponentListener::class.java, listener)
    fun removeProviderComponentListener(listener: ProviderComponentListener?) = remove(ProviderComponentListener::class.java, listener)

    fun addQueryTransactionsListener(listener: QueryTransactionsListener?) = add(QueryTransactionsListener::class.java, listener)
    fun removeQueryTransactionsListener(listener: QueryTransactionsListener?) = remove(QueryTransactionsListener::class.java, listener)

    /**
     * Stored under SendCustomerReceiptListener, so firing that class reaches these listeners.
     */
    fun addReceiptSendListener(listener: SendCustomerReceiptListener?) = add(SendCustomerReceiptListener::class.java, listener)
    fun removeReceiptSendListener(listener: SendCustomerReceiptListener?) = remove(SendCustomerReceiptListener::class.java, listener)

    fun addTipAdjustTransactionListener(listener: TipAdjustTransactionListener?) = add(TipAdjustTransactionListener::class.java, listener)
    fun removeTipAdjustTransactionListener(listener: TipAdjustTransactionListener?) = remove(TipAdjustTransactionListener::class.java, listener)

    fun addTransactionListener(listener: TransactionListener?) = add(TransactionListener::class.java, listener)
    fun removeTransactionListener(listener: TransactionListener?) = remove(TransactionListener::class.java, listener)

    fun addTransactionLookupWithSessionIdentifierListener(listener: TransactionLookupWithSessionIdentifierListener?) = add(TransactionLookupWithSessionIdentifierListener::class.java, listener)
    fun removeTransactionLookupWithSessionIdentifierListener(listener: TransactionLookupWithSessionIdentifierListener?) = remove(TransactionLookupWithSessionIdentifierListener::class.java, listener)

    fun addTransactionLookupWithTransactionIdentifierListener(listener: TransactionLookupWithTransactionIdentifierListener?) = add(TransactionLookupWithTransactionIdentifierListener::class.java, listener)
    fun removeTransactionLookupWithTransactionIdentifierListener(listener: TransactionLookupWithTransactionIdentifierListener?) = remove(TransactionLookupWithTransactionIdentifierListener::class.java, listener)

    /**
     * Stored under RefundTransactionListener, so firing that class reaches these listeners.
     */
    fun addTransactionRefundListener(listener: RefundTransactionListener?) = add(RefundTransactionListener::class.java, listener)
    fun removeTransactionRefundListener(listener: RefundTransactionListener?) = remove(RefundTransactionListener::class.java, listener)

    fun addTransactionRegisterListener(listener: TransactionRegisterListener?) = add(TransactionRegisterListener::class.java, listener)
    fun removeTransactionRegisterListener(listener: TransactionRegisterListener?) = remove(TransactionRegisterListener::class.java, listener)

    /**
     * Stored under AbortTransactionListener, so firing that class reaches the listeners added
     * here.
     */
    fun addTransactionVoidingListener(listener: AbortTransactionListener?) = add(AbortTransactionListener::class.java, listener)
    fun removeTransactionVoidingListener(listener: AbortTransactionListener?) = remove(AbortTransactionListener::class.java, listener)
}
