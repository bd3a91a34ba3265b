/*
 * Runs at app start through androidx.startup. It installs an INFO-level logger as the global
 * Logger, then wraps the default uncaught-exception handler so that a crash on the main thread
 * first runs the MposCleanUp callbacks.
 */
package io.mpos.android

import android.content.Context
import android.os.Looper

import androidx.startup.Initializer

import app.logging.LogLevel

import io.mpos.logger.AndroidMposLogger
import io.mpos.logger.Logger
import io.mpos.platform.MposCleanUp

class LoggerAndExceptionHandlerInitializer : Initializer<Logger> {

    override fun create(context: Context): Logger {
        val logger = AndroidMposLogger(LogLevel.INFO)
        Logger.logger = logger

        val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            // launches callbacks calls if crash on UI
            if (t == Looper.getMainLooper().thread) {
                MposCleanUp.callCallbacks()
            }
            // Passing the exception on to the earlier handler, if there was one, keeps the usual
            // crash handling after cleanup.
            oldHandler?.uncaughtException(t, e)
        }

        return logger
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return ArrayList<Class<out Initializer<*>>>()
    }

}
