package app.printer.result

/**
 * Result of a print, device or card reader request.
 *
 * Status codes and error codes are kept as plain values.
 */

sealed class PrintResult {
    data class Success(val statusCode: String) : PrintResult()
    /**
     * statusCode falls back to "GENERIC_ERROR"; errorCode has no default and may be null.
     */
    data class Error(
        val statusCode: String = "GENERIC_ERROR",
        val errorCode: PrintErrorCode?,
    ) : PrintResult()

}
