/*
 * Builds the SDK logging chain. Loggers from the LoggerFactory write to the SDK event consumer,
 * which is the platform consumer with a level filter placed in front of it.
 */
package io.mpos.shared.provider.di.module

import app.logging.EventConsumer
import app.logging.LogLevel
import app.logging.LoggerFactory
import app.logging.butBeforeThat
import app.logging.filter
import app.logging.logger
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class LoggingModule {
    @Singleton
    @Provides
    fun provideLoggerFactory(@SdkEventConsumer consumer: EventConsumer): LoggerFactory =
        LoggerFactory { loggerName -> consumer.logger(loggerName) }

    /**
     * Provides the SDK [EventConsumer]: the platform consumer, filtered to events with a level up to [LogLevel.INFO].
     */
    @SdkEventConsumer
    @Singleton
    @Provides
    fun provideSdkEventConsumer(platformEventConsumer: EventConsumer): EventConsumer {
        return platformEventConsumer
            .butBeforeThat { filter { it.logLevel <= LogLevel.INFO } }
    }
}
