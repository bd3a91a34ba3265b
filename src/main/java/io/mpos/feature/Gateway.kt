/*
 * Sends requests of one type and exposes replies through a receive channel.
 */
package io.mpos.feature

import kotlinx.coroutines.channels.ReceiveChannel

interface Gateway<REQ, RES> {
    fun sendRequest(request: REQ)

    fun responses(): ReceiveChannel<RES>
}
