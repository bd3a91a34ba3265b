/*
 * Simulates processing time in mock flows. In breakpoints mode, each wait blocks at the given
 * breakpoint until a test continues it. Otherwise the thread sleeps for the long or short delay
 * from DelayConfig.
 */
package io.mpos.mock

import io.mpos.logger.logError
import io.mpos.shared.config.DelayConfig

class DefaultMockDelay(private val delayConfig: DelayConfig, private val breakpoints: Breakpoints) : MockDelay {

    override var breakpointsMode: Boolean = false

    /**
     * The no-argument overloads pass null, so in breakpoints mode they throw IllegalStateException
     * through error().
     */
    override fun waitDelayLong() {
        waitDelayLong(null)
    }

    override fun waitDelayShort() {
        waitDelayShort(null)
    }

    override fun waitDelayLong(breakpoint: Breakpoint?) {
        if (breakpointsMode) {
            if (breakpoint == null) {
                error("This method should never be called without a breakpoint when in breakpoints mode. ")
            }
            breakpoints.pauseAt(breakpoint)
        } else {
            val waitMs = delayConfig.mockDelayLong
            sleepThread(waitMs)
        }
    }

    override fun waitDelayShort(breakpoint: Breakpoint?) {
        if (breakpointsMode) {
            if (breakpoint == null) {
                error("This method should never be called without a breakpoint when in breakpoints mode. ")
            }
            breakpoints.pauseAt(breakpoint)
        } else {
            val waitMs = delayConfig.mockDelayShort
            sleepThread(waitMs)
        }
    }

    private fun sleepThread(waitMs: Long) {
        // A delay of zero or less skips sleeping, which turns the mock delays off.
        if (waitMs <= 0L) {
            return
        }
        try {
            Thread.sleep(waitMs)
        } catch (e: InterruptedException) {
            logError("DefaultMockDelay", "Received interrupted exception", e)
            e.printStackTrace()
            // The interrupt flag is restored before throwing, so code further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt()
            throw UnhandledThreadInterruptException()
        }
    }
}
