/*
 * Supplies the mock layer's objects, each from an open method marked @Singleton so a subclass can
 * replace it. Only the delay provider takes inputs, and it combines the breakpoints and delay
 * config built here.
 */
package io.mpos.shared.provider.di.module

import io.mpos.mock.Breakpoints
import io.mpos.mock.DefaultMockConfiguration
import io.mpos.mock.DefaultMockDelay
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.config.delayConfigDefault

import javax.inject.Singleton

open class MockConfigurationModule {

    @Singleton
    open fun provideBreakPoints(): Breakpoints = Breakpoints()

    @Singleton
    open fun provideDelayConfig(): DelayConfig = delayConfigDefault()

    @Singleton
    open fun provideMockConfiguration(): MockConfiguration = DefaultMockConfiguration()

    /**
     * The arguments go to DefaultMockDelay in the reverse order: delay config first, then
     * breakpoints.
     */
    @Singleton
    open fun provideMockDelay(
        breakpoints: Breakpoints,
        delayConfig: DelayConfig,
    ): MockDelay = DefaultMockDelay(delayConfig, breakpoints)

    @Singleton
    open fun provideMockState(): MockState = MockState()
}
