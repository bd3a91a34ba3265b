/*
 * Declares the singleton DeviceInformation binding as an open method, so a platform subclass of
 * this module can supply it.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.DeviceInformation
import javax.inject.Singleton

@Module
open class DeviceInformationModule {

    @Singleton
    @Provides
    open fun deviceInformation(): DeviceInformation {
        TODO("Provide native platform implementation")
    }
}
