/*
 * Declares a logging contract taking a level, tag, message and optional exception, plus open and
 * close calls.
 */
package io.mpos.platform

internal interface MposLogger {
    fun log(level: Int, tag: String, message: String, exception: Exception? = null)
    fun open()
    fun close()
}
