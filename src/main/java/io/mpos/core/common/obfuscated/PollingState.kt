package io.mpos.core.common.obfuscated

/**
 * Marks whether polling is sending a request or waiting after backend unavailability.
 */
enum class PollingState {
    /** Sending a request. */
    SENDING,

    /** Awaiting the delay between requests when the backend is unavailable */
    DELAY_AFTER_BACKEND_UNAVAILABLE
}
