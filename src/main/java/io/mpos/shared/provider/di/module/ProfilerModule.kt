/*
 * Supplies a Profiler from an open, @Singleton-marked method that a subclass may override.
 */
package io.mpos.shared.provider.di.module

import io.mpos.shared.helper.Profiler

import javax.inject.Singleton

open class ProfilerModule {

    @Singleton
    open fun provideProfiler(): Profiler = Profiler()
}
