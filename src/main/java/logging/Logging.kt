@file:JvmName("LoggingKt")

package logging

/**
 * Kotlin form of Logger.debug.
 */
fun logDebug(message: String) {
    Logger.debug(message)
}

/**
 * Kotlin form of Logger.error.
 */
fun logError(message: String) {
    Logger.error(message)
}
