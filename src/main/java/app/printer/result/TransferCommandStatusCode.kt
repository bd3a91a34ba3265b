package app.printer.result

/**
 * Status code of a transfer command sent to the printer,
 * with its numeric code where one is known.
 */
enum class TransferCommandStatusCode(val code: Int? = null) {
    OK(0),
    BAD_PARAM(65451),
    ENDPOINT_NOT_AVAILABLE(64516),
    /**
     * Has no numeric code, so its code is null.
     */
    GENERIC_ERROR;
}
