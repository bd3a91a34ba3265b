/*
 * Keeps weak references to process trackers and accessory modules in two synchronized lists. A
 * listed object can still be garbage collected, so get() on any entry may return null.
 */
package io.mpos.shared

import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.AccessoryModule
import java.lang.ref.WeakReference
import java.util.Collections

class TransactionPlugin {
    @JvmField
    val transactionTrackers: MutableList<WeakReference<ProcessTracker>> = Collections.synchronizedList(ArrayList())

    @JvmField
    val transactionAccessoryModules: MutableList<WeakReference<AccessoryModule>> = Collections.synchronizedList(ArrayList())
}
