/*
 * Wires Android implementations of the platform-dependent modules into the generated SdkComponent
 * builder, leaving the caller to set further options and call build.
 */
package io.mpos

import android.content.Context
import io.mpos.android.core.obfuscated.AndroidAssetsHandlerModule
import io.mpos.android.core.obfuscated.AndroidDeviceInformationModule
import io.mpos.android.core.obfuscated.AndroidEventDispatcherModule
import io.mpos.android.core.obfuscated.AndroidFeatureToggleManagerProviderModule
import io.mpos.android.core.obfuscated.AndroidPlatformToolkitModule
import io.mpos.shared.provider.di.component.DaggerSdkComponent
import io.mpos.shared.provider.di.component.SdkComponent

/**
 * Returns the builder unbuilt, so callers can add settings such as the build type first; the same
 * context backs the platform toolkit, device information and assets modules.
 */
fun createAndroidSdkComponentBuilder(context: Context): SdkComponent.Builder {
    return DaggerSdkComponent.builder()
        .platformToolkitModule(AndroidPlatformToolkitModule(context))
        .deviceInformationModule(AndroidDeviceInformationModule(context))
        .assetsHandlerModule(AndroidAssetsHandlerModule(context))
        .eventDispatcherModule(AndroidEventDispatcherModule())
        .featureToggleManagerProviderModule(AndroidFeatureToggleManagerProviderModule())
}
