package com.fenvevo.base.common.extensions

import android.os.SystemClock
import android.view.View

/**
 * OnClickListener that runs [block], limiting the clicks over the
 * view to once every defined [clickSpanMillis].
 */
internal class OnClickListenerThrottled(
    private val block: () -> Unit,
    private val clickSpanMillis: Long
) : View.OnClickListener {

    /**
     * Starts at 0, so the first click runs once time since boot reaches clickSpanMillis.
     */
    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        val currentTime = SystemClock.elapsedRealtime()
        // Ignored clicks don't reset the window: with 500 ms, clicks at 1000 and 1300 ms run block
        // once.
        if (currentTime - lastClickTime < clickSpanMillis) return
        lastClickTime = SystemClock.elapsedRealtime()
        block()
    }
}
