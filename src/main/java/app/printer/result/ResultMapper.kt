/*
 * Turns status codes from printer transfers, device queries and card reader failures into a
 * PrintResult. printResult and deviceResult check the transfer status first: any value other than
 * OK yields an Error whose status is the transfer status name, whatever the job or device code.
 * Otherwise a null or unmatched job or device code becomes an Error, with status "UNKNOWN" when
 * null. readerResult always returns an Error carrying the reader error's name.
 */
package app.printer.result

import cardreader.CardReaderError

object ResultMapper {

    fun printResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        jobStatusCode: JobStatusCode?,
    ): PrintResult {
        return when {
            transferCommandStatusCode != TransferCommandStatusCode.OK ->
                PrintResult.Error(
                    transferCommandStatusCode.name,
                    PrintErrorCode.PRINTER_COMMUNICATION_ERROR
                )

            // A null jobStatusCode fails this comparison and falls to the else branch, so an OK
            // transfer with no job code gives Error("UNKNOWN", PRINTER_FAILED_TO_PRINT).
            jobStatusCode == JobStatusCode.OK ->
                PrintResult.Success(jobStatusCode.name)

            else ->
                PrintResult.Error(
                    jobStatusCode?.name ?: "UNKNOWN",
                    PrintErrorCode.PRINTER_FAILED_TO_PRINT
                )
        }
    }

    fun deviceResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        deviceStatusCode: DeviceStatusCode?,
    ): PrintResult {
        return when {
            transferCommandStatusCode != TransferCommandStatusCode.OK ->
                PrintResult.Error(
                    transferCommandStatusCode.name,
                    errorCodeFor(transferCommandStatusCode, deviceStatusCode),
                )

            deviceStatusCode == DeviceStatusCode.OK ->
                PrintResult.Success(deviceStatusCode.name)

            deviceStatusCode == DeviceStatusCode.INCOMPATIBLE_FIRMWARE ->
                PrintResult.Error(
                    deviceStatusCode.name,
                    PrintErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED,
                )

            else ->
                PrintResult.Error(
                    deviceStatusCode?.name ?: "UNKNOWN",
                    PrintErrorCode.PRINTER_NOT_AVAILABLE,
                )
        }
    }

    fun readerResult(readerError: CardReaderError): PrintResult {
        return PrintResult.Error(
            readerError.name,
            PrintErrorCode.CARD_READER_ERROR,
        )
    }

    private fun errorCodeFor(
        transferCommandStatusCode: TransferCommandStatusCode,
        deviceStatusCode: DeviceStatusCode?
    ): PrintErrorCode {
        // Both conditions must hold: GENERIC_ERROR with INCOMPATIBLE_FIRMWARE gives
        // SOLO_FIRMWARE_NOT_SUPPORTED, while BAD_PARAM with that same device code still gives
        // PRINTER_COMMUNICATION_ERROR.
        return if (
            transferCommandStatusCode == TransferCommandStatusCode.GENERIC_ERROR &&
            deviceStatusCode == DeviceStatusCode.INCOMPATIBLE_FIRMWARE
        ) {
            PrintErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED
        } else {
            PrintErrorCode.PRINTER_COMMUNICATION_ERROR
        }
    }
}
