package io.mpos.shared.provider.di.module

import javax.inject.Qualifier

/**
 * The event consumer the SDK logs to, as opposed to the platform's own consumer.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SdkEventConsumer
