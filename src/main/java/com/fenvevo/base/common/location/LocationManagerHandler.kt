package com.fenvevo.base.common.location

import android.os.Message

/**
 * Delayed messages of the location manager; message 0 stops the location updates.
 */
interface LocationManagerHandler {

    fun handleMessage(msg: Message)

    fun sendEmptyMessageDelayed(what: Int, delayMillis: Long): Boolean

    fun removeMessages(what: Int)
}
