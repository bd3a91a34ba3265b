/*
 * Holds one log entry's level, tag and message as mutable fields; the level defaults to 2 and the
 * strings default to empty.
 */
package io.mpos.shared.processors.payworks.services.response.dto

internal data class LogMessageDTO(
    var level: Int = 2,
    var tag: String = "",
    var message: String = ""
)
