/*
 * Maps each provider mode to the server environment its URL comes from, and tells whether the mode
 * counts as live; UNKNOWN and MOCK have no environment.
 */
package io.mpos.provider

import io.mpos.core.common.obfuscated.ServerEnvironment

enum class ProviderMode {
    UNKNOWN,
    MOCK,
    TEST,
    LIVE,
    JUNGLE,
    TEST_FIXED,
    LIVE_FIXED;

    /**
     * JvmOverloads gives Java callers a no-argument overload that uses "/"; the suffix is appended
     * to the environment url unchanged.
     */
    @JvmOverloads
    fun getBaseUrl(suffix: String = "/"): String {
        return when (this) {
            UNKNOWN, MOCK -> throw IllegalStateException("Provider Mode $this can not be converted to a base url")
            TEST -> ServerEnvironment.Test
            JUNGLE -> ServerEnvironment.Jungle
            TEST_FIXED -> ServerEnvironment.TestFixed
            LIVE -> ServerEnvironment.Live
            LIVE_FIXED -> ServerEnvironment.LiveFixed
        }.url + suffix
    }

    val isLive: Boolean
        get() {
            return when (this) {
                TEST, JUNGLE, MOCK, UNKNOWN, TEST_FIXED -> false
                // Only these two modes report true.
                LIVE, LIVE_FIXED -> true
            }
        }
}
