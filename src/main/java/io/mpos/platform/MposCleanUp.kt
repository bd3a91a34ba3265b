/*
 * Keeps a set of callbacks to run when the Android app is killed. callCallbacks runs each one,
 * logs any that throw and goes on, then empties the set. All access locks on this object.
 */
package io.mpos.platform

import io.mpos.logger.logWarn

object MposCleanUp {
    private const val TAG = "MposCleanUp"

    @JvmStatic
    fun addAndroidAppKilledCallback(callback: AppKilledCallback): Boolean {
        synchronized(this) {
            return appKilledCallbacks.add(callback)
        }
    }

    @JvmStatic
    fun removeAndroidAppKilledCallback(callback: AppKilledCallback): Boolean {
        synchronized(this) {
            return appKilledCallbacks.remove(callback)
        }
    }

    fun callCallbacks() {
        synchronized(this) {
            // Iterating a copy lets a callback add or remove registrations without breaking the
            // loop, because the lock is reentrant.
            appKilledCallbacks.toList().forEach { callback ->
                try {
                    callback.onAppKilled()
                } catch (t: Throwable) {
                    logWarn(TAG, "Exception is thrown during app kill", t)
                }
            }
            appKilledCallbacks.clear()
        }
    }

    private val appKilledCallbacks = mutableSetOf<AppKilledCallback>()

    interface AppKilledCallback {
        fun onAppKilled()
    }
}
