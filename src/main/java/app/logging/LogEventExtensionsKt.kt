/*
 * Reads the "stacktrace" metadata entry: null when absent, and throws if the value is not a
 * String.
 */
package app.logging

val LogEvent.stacktrace: String?
    get() = metadata["stacktrace"] as String?
