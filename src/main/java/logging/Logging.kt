@file:JvmName("LoggingKt")

package logging

/**
 * Kotlin form of Logger.debug.
 */
fun logDebug(message: String) {
    Logger.debug(message)
}
