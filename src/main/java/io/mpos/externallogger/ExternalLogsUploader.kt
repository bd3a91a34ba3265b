/*
 * Contract for uploading a log file, reporting the outcome through a success or an error callback.
 */
package io.mpos.externallogger

import io.mpos.errors.MposError

interface ExternalLogsUploader {
    fun uploadLogs(
        uploadLogsParameters: UploadLogsParameters,
        onSuccess: () -> Unit,
        onError: (MposError) -> Unit
    )
}
