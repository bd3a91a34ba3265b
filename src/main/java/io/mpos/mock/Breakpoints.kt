/*
 * Lets threads block at named breakpoints until another thread releases them. pauseAt waits on one
 * condition under a shared lock, and continueBreakpoints adds breakpoints to a release set and
 * wakes every waiter so each one can recheck whether its own breakpoint was released.
 */
package io.mpos.mock

import io.mpos.logger.logD
import io.mpos.logger.logError
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Breakpoints {

    private val lock: Lock = ReentrantLock()
    private val breakpointCondition = lock.newCondition()
    /**
     * Released breakpoints are never removed, so any later pauseAt on them returns at once.
     */
    private val skipBreakpoints: MutableSet<Breakpoint> = mutableSetOf()

    fun continueBreakpoints(vararg breakpoints: Breakpoint) {
        lock.withLock {
            breakpoints.joinToString()
            skipBreakpoints.addAll(breakpoints)
            breakpointCondition.signalAll()
        }
    }

    fun pauseAt(breakpoint: Breakpoint): Unit? {
        return lock.withLock {
            breakpoint.toString()
            while (!skipBreakpoints.contains(breakpoint)) {
                val breakpointContinued =
                    breakpointCondition.await(5000L, TimeUnit.MILLISECONDS)
                if (!breakpointContinued) {
                    logError("Breakpoints","Waiting time elapsed for $breakpoint")
                }
            }
            logD("Continuing $breakpoint")
        }
    }
}
