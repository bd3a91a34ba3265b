package io.mpos.feature

import n4.z_2

internal interface Gateway<REQ, RES> {
    /**
     * Returns nothing; any reply arrives only through responses().
     */
    fun sendRequest(request: REQ)

    fun responses(): z_2<RES>
}
