package io.mpos.shared.config

/**
 * How long the mock implementations wait, in milliseconds.
 */
data class DelayConfig(
    val mockDelayShort: Long,
    val mockDelayLong: Long,
)

/**
 * The delays used unless configured otherwise.
 */
fun delayConfigDefault(): DelayConfig = DelayConfig(mockDelayShort = 500L, mockDelayLong = 2000L)
