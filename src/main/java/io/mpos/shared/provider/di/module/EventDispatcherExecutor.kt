package io.mpos.shared.provider.di.module

import javax.inject.Qualifier

/**
 * Marks the executor the event dispatcher runs its events on.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class EventDispatcherExecutor
