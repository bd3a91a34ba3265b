/*
 * Uploads a log file for a merchant by packing the parameters into provider options and running a
 * one-shot HTTP service, bridging that service's listener callbacks to the caller's onSuccess and
 * onError lambdas.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.core.common.obfuscated.ServiceBase
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.DefaultProviderOptions
import io.mpos.transactions.TransactionAction
import java.util.EnumSet

internal class DefaultExternalLogsUploader(
    private val deviceInformation: DeviceInformation,
    private val httpServiceWrapper: HttpServiceWrapper
) : ExternalLogsUploader {
    override fun uploadLogs(
        uploadLogsParameters: UploadLogsParameters,
        onSuccess: () -> Unit,
        onError: (MposError) -> Unit
    ) {

        // In MOCK mode no request is made and onSuccess is called at once.
        if (uploadLogsParameters.providerMode == ProviderMode.MOCK) return onSuccess.invoke()

        // The options carry the merchant id and secret; the action set holds just
        // CUSTOMER_IDENTIFICATION.
        val options = DefaultProviderOptions(
            uploadLogsParameters.providerMode,
            uploadLogsParameters.merchantIdentifier,
            uploadLogsParameters.merchantSecret,
            EnumSet.of(TransactionAction.CUSTOMER_IDENTIFICATION)
        )

        ExternalLogsHTTPService(
            options,
            uploadLogsParameters.externalFile,
            deviceInformation,
            httpServiceWrapper
        ).start(object :
            HttpServiceListener<Any> {
            override fun onHTTPServiceFailure(service: ServiceBase?, error: MposError) {
                onError.invoke(error)
            }

            // The result value is ignored, so any success reply counts as a finished upload.
            override fun onHTTPServiceSuccess(service: ServiceBase?, result: Any?) {
                onSuccess.invoke()
            }
        })
    }
}
