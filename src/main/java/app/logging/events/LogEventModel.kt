/*
 * Immutable record of one log event; the id defaults to a fresh random UUID string, while every
 * other field must be supplied.
 */
package app.logging.events

import java.util.UUID

internal data class LogEventModel
    internal constructor(
        internal val id: String = UUID.randomUUID().toString(),
        internal val timestamp: Long,
        internal val message: String,
        internal val source: String,
        internal val level: String,
        internal val metadata: Map<String, String>,
    ) {
        public companion object
    }
