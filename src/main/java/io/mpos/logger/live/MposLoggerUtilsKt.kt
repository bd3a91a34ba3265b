/*
 * Creates Logger2 instances that publish into the shared live-logging pipeline, named after a
 * class's qualified name or an explicit string.
 */
@file:JvmName("MposLoggerUtilsKt")

package io.mpos.logger.live

import app.logging.Logger2
import app.logging.logger
import kotlin.reflect.KClass

/**
 * Anonymous and local classes have no qualified name and make this throw.
 */
fun liveLogger(kClass: KClass<*>): Logger2 =
    MposLoggerUtils.liveLoggingPipeline.logger(
        kClass.qualifiedName ?: error("$kClass does not have a qualified name"),
    )

fun Any.liveLogger(): Logger2 = liveLogger(this::class)

fun liveLogger(name: String): Logger2 = MposLoggerUtils.liveLoggingPipeline.logger(name)
