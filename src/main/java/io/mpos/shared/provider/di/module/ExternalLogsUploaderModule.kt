/*
 * Builds the ExternalLogsUploader from device information and the HTTP service wrapper.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.externallogger.DefaultExternalLogsUploader
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.platform.DeviceInformation

@Module
class ExternalLogsUploaderModule {
    /**
     * This binding is unscoped, so each injection point gets a fresh DefaultExternalLogsUploader,
     * while its HttpServiceWrapper is the shared singleton.
     */
    @Provides
    fun externalLogsUploader(
        deviceInformation: DeviceInformation,
        httpServiceWrapper: HttpServiceWrapper,
    ): ExternalLogsUploader =
        DefaultExternalLogsUploader(
            deviceInformation = deviceInformation,
            httpServiceWrapper = httpServiceWrapper,
        )
}
