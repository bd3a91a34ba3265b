/*
 * Makes no request and reports success immediately for every call, ignoring the parameters.
 */
package io.mpos.externallogger

import io.mpos.errors.MposError

internal class MockedExternalLogsUploader : ExternalLogsUploader {
    override fun uploadLogs(
        uploadLogsParameters: UploadLogsParameters,
        onSuccess: () -> Unit,
        onError: (MposError) -> Unit
    ) {
        onSuccess.invoke()
    }
}
