/*
 * Runnable that holds two resolvers, a geocoder, a lock, a handler, shared Ref holders and a
 * completion callback, so that one lookup can be queued as a single task.
 */
package app.device2

import android.location.Address
import android.location.Geocoder
import android.os.Handler
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref

class AddressLookupTask(
    val resolver: AddressResolver,
    val geocoder: Geocoder,
    val addressRef: Ref.ObjectRef<Address?>,
    val secondaryResolver: AddressResolver,
    val lock: ReentrantLock,
    val elapsedRef: Ref.ObjectRef<Long>,
    val resultFlag: Ref.BooleanRef,
    val handler: Handler,
    val onDone: () -> Unit
) :
    Runnable {
    /**
     * Passes every captured value to lookupAddress in constructor order and adds no logic of its
     * own.
     */
    override fun run() {
        lookupAddress(
            resolver,
            geocoder,
            addressRef,
            secondaryResolver,
            lock,
            elapsedRef,
            resultFlag,
            handler,
            onDone
        )
    }

}
