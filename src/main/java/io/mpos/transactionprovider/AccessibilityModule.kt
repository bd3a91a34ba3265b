/*
 * Declares the public controls for a spoken accessibility mode during a transaction. Enabling
 * returns a result code; the other members disable the mode, query it, and register a Boolean
 * state listener.
 */
package io.mpos.transactionprovider

interface AccessibilityModule {

    /**
     * Each value carries a readable message, and SUCCESS is the only value that is not an error.
     */
    enum class EnableAccessibilityModeResult(val message: String) {
        SUCCESS("Success"),
        ERROR_ALREADY_ENABLED("Accessibility Module is already enabled."),
        ERROR_INVALID_STATE("Cannot enable accessibility mode at this state."),
        ERROR_INVALID_PLATFORM("This platform does not support Text to speech engine."),
        ERROR_INVALID_ACCESSORY("This accessory does not support Text to speech engine."),
        ERROR_ACCESSORY_NOT_CONNECTED("Cannot enable accessibility mode until accessory is connected."),
        ERROR_ACCESSORY_FAILED_TO_ENABLE("Cannot enable accessibility mode for this OS version. Minimum version is 7.1.2."),
    }

    fun enableAccessibilityModeForCurrentTransaction(): EnableAccessibilityModeResult
    fun disableAccessibilityMode()
    fun isEnabled(): Boolean
    fun setIsEnabledListener(listener: (Boolean) -> Unit)
    fun isAccessibilityModeAvailable(): Boolean
}
