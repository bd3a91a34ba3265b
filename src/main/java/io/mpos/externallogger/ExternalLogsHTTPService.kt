/*
 * Posts a single file as a multipart request to the v1 logs endpoint, relying on the base HTTP
 * service for URL building and transport.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.BaseHttpService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import java.io.File

internal class ExternalLogsHTTPService(
    providerOptions: ProviderOptions,
    private val file: File,
    deviceInformation: DeviceInformation,
    httpServiceWrapper: HttpServiceWrapper
) : BaseHttpService(deviceInformation, providerOptions, httpServiceWrapper) {
    private val endpointTemplate = "logs"

    override fun getApiVersion(): String {
        return "v1"
    }

    /**
     * Stores the listener that will receive the outcome, then sets the endpoint before the URL is
     * created and the file is posted as multipart.
     */
    fun start(listener: HttpServiceListener<*>) {
        this.httpServiceListener = listener
        setEndPoint(endpointTemplate)
        postMultipart(createServiceUrl(), file)
    }
}
