package app.printer.result

/** Status of a print job as reported by the printer. */
enum class JobStatusCode {
    OK,
}
