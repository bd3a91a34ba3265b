package io.mpos.shared.provider.di.module

import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.platform.SqlDriverFactory
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType

/**
 * Provides [PlatformToolkit] and its dependencies.
 *
 * The default [platformToolkit] throws [NotImplementedError]; a platform-specific
 * subclass has to provide the real implementation.
 */
open class PlatformToolkitModule {

    /**
     * Every parameter is passed through for a platform subclass to use; calling this base version
     * fails at runtime.
     */
    open fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType
    ): PlatformToolkit {
        // This must be overridden in platform-specific modules
        throw NotImplementedError("Provide native platform implementation")
    }

    /**
     * Reads the factory from the toolkit, so the toolkit must be provided first and the factory
     * cannot differ from it.
     */
    open fun sqlDriverFactory(toolkit: PlatformToolkit): SqlDriverFactory = toolkit.getSqlDriverFactory()
}
