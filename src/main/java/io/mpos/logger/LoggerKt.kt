/*
 * Top-level helpers that direct tagged messages at the shared Logger.logger. The info, warn and
 * error helpers forward to that logger's methods and return null when none is installed. The trace
 * and debug helpers return only the outcome of their checks.
 */
@file:JvmName("LoggerKt")

package io.mpos.logger

import app.logging.LogLevel

// Trace and debug messages are only checked against the current logger; they are not passed on to it.

fun Any.logT(messageBlock: () -> String): Unit? {
    val logger = Logger.logger
    // Returns null when no logger is installed or its verbosity is above TRACE; an INFO logger,
    // for example, yields null. Otherwise it returns Unit.
    if (logger == null || logger.verbosity > LogLevel.TRACE) return null
    this::class.java.simpleName
    return Unit
}

internal fun Any.logT(message: String): Unit? {
    val logger = Logger.logger
    if (logger == null || logger.verbosity > LogLevel.TRACE) return null
    this::class.java.simpleName
    return Unit
}

internal fun logTrace(tag: String, messageBlock: () -> String): Unit? {
    // The result only reflects whether a logger is installed; the level is not consulted.
    return if (Logger.logger != null) Unit else null
}

internal fun logTrace(tag: String, message: String): Unit? {
    return if (Logger.logger != null) Unit else null
}

fun Any.logD(messageBlock: () -> String): Unit? {
    val logger = Logger.logger
    // Same rule with DEBUG as the threshold: a TRACE or DEBUG logger gives Unit, an INFO logger
    // gives null.
    if (logger == null || logger.verbosity > LogLevel.DEBUG) return null
    this::class.java.simpleName
    return Unit
}

fun Any.logD(message: String): Unit? {
    val logger = Logger.logger
    if (logger == null || logger.verbosity > LogLevel.DEBUG) return null
    this::class.java.simpleName
    return Unit
}

internal fun logDebug(tag: String, messageBlock: () -> String): Unit? {
    return if (Logger.logger != null) Unit else null
}

internal fun logDebug(tag: String, message: String): Unit? {
    return if (Logger.logger != null) Unit else null
}

internal fun logInfo(tag: String, messageBlock: () -> String): Unit? {
    // Returns Unit whenever a logger exists, even if the logger then filters the message out by
    // level.
    return Logger.logger?.info(tag, messageBlock)
}

internal fun logInfo(tag: String, message: String): Unit? {
    return Logger.logger?.info(tag, message)
}

internal fun logWarn(tag: String, messageBlock: () -> String): Unit? {
    return Logger.logger?.warn(tag, messageBlock)
}

internal fun logWarn(tag: String, message: String, exception: Throwable? = null): Unit? {
    return Logger.logger?.warn(tag, message, exception)
}

/**
 * Returns null only when no logger is installed; a throwable, if given, ends up in the event's
 * stack trace metadata.
 */
internal fun logError(tag: String, message: String, throwable: Throwable? = null): Unit? {
    return Logger.logger?.error(tag, message, throwable)
}
