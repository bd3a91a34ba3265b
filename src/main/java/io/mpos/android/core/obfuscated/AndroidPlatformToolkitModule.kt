/*
 * Assembles the AndroidPlatformToolkit dependency. Most injected values pass straight through,
 * while the localization toolbox and image helper are built here from the application context, a
 * new IntegratorInformationHelper and the profiler.
 */
package io.mpos.android.core.obfuscated

import android.content.Context

import io.mpos.android.shared.AndroidPlatformToolkit
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.IntegratorInformationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.provider.di.module.PlatformToolkitModule

class AndroidPlatformToolkitModule(private val context: Context) : PlatformToolkitModule() {

    override fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType
    ): PlatformToolkit {

        // The toolkit and its localization toolbox keep the application context rather than the
        // context given to the module. This way they are not tied to a shorter-lived component
        // such as an Activity.
        val applicationContext = context.applicationContext
        val infoEntriesHelper = IntegratorInformationHelper()
        val infoListAdapter = AndroidLocalizationToolbox(applicationContext, infoEntriesHelper)
        // Only the image helper receives the profiler.
        val imageHelper = AndroidImageHelper(profiler)

        return AndroidPlatformToolkit(
            applicationContext,
            mockConfiguration,
            mockDelay,
            delayConfig,
            deviceInformation,
            eventDispatcher,
            sdkBuildType,
            assetsLoader,
            infoListAdapter,
            imageHelper,
            false
        )
    }

}
