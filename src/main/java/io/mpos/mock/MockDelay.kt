package io.mpos.mock

/**
 * Pauses the mock implementations the way a real accessory or backend would take time; in
 * breakpoints mode they wait at breakpoints instead.
 */
interface MockDelay {

    var breakpointsMode: Boolean

    fun waitDelayLong()

    fun waitDelayShort()

    fun waitDelayLong(breakpoint: Breakpoint?)

    fun waitDelayShort(breakpoint: Breakpoint?)
}
