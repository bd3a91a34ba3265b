package app.printer.result

/** Status of the printer device. */
enum class DeviceStatusCode {
    OK,
    INCOMPATIBLE_FIRMWARE,
}
