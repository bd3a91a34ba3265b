package io.mpos.shared.updatecheck

/**
 * Checks accessories for updates on a schedule until stopped.
 */
interface PeriodicalUpdateRunner {

    fun start()

    fun stop()
}
