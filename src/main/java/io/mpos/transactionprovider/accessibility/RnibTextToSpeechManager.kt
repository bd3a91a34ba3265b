/*
 * Coordinates the speech accessibility mode. It decides whether the mode may be enabled, switches
 * the accessory and the shared enabled flag, and routes PIN pad and transaction events to their
 * handlers. Enabling requires speech on the platform, a connected
 * AccessibilityModeFriendlyAccessory, a transaction in IDLE or AWAITING_CARD, and the mode not
 * already on. Disabling can also be triggered from outside through RnibTextToSpeechDisabler.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.accessories.AccessibilityModeFriendlyAccessory
import io.mpos.accessories.Accessory
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.transactionprovider.AccessibilityModule
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState

internal open class RnibTextToSpeechManager(
    private val accessoryModule: DefaultAccessoryModule,
    private val stateHolder: RnibTextToSpeechStateHolder,
    private val speaker: RnibSpeaker,
    private val transactionStateUpdatesHandler: RnibTransactionStateUpdatesHandler,
    private val pinPadUpdatesHandler: RnibPinPadUpdatesHandler,
    rnibTextToSpeechDisabler: RnibTextToSpeechDisabler,
) {

    init {
        // After construction, any disable() on the disabler stops speech and switches off both the
        // flag and the accessory mode.
        rnibTextToSpeechDisabler.onDisabledFunction = ::disableTextToSpeech
    }

    private fun getConnectedAccessory(): Accessory? = accessoryModule.connectedAccessory

    private fun isTransactionInProperState(): Boolean {
        val transaction = transactionStateUpdatesHandler.transaction
        // A null transaction gives a null state, which is not in the set, so enabling fails with
        // ERROR_INVALID_STATE.
        return transaction?.state in setOf(TransactionState.IDLE, TransactionState.AWAITING_CARD)
    }

    private fun tryToEnableTextToSpeech(
        enabled: Boolean,
        accessory: AccessibilityModeFriendlyAccessory
    ): AccessibilityModule.EnableAccessibilityModeResult {
        val result: AccessibilityModule.EnableAccessibilityModeResult

        // State and intro change only if the accessory accepts. The intro is read only when
        // enabling and a transaction is known.
        if (accessory.setAccessibilityModeEnabled(enabled)) {
            stateHolder.enabled = enabled
            if (enabled) transactionStateUpdatesHandler.transaction?.let { transaction ->
                speaker.readIntro(transaction)
            }
            result = AccessibilityModule.EnableAccessibilityModeResult.SUCCESS
        } else {
            // If the accessory refuses, the shared flag is left unchanged.
            result = AccessibilityModule.EnableAccessibilityModeResult.ERROR_ACCESSORY_FAILED_TO_ENABLE
        }
        return result
    }

    /**
     * Runs whatever the current flag is, so the listener is told false even when the mode was
     * already off; the accessory's answer is ignored.
     */
    fun disableTextToSpeech() {
        speaker.stopSpeaking()
        stateHolder.enabled = false
        (getConnectedAccessory() as? AccessibilityModeFriendlyAccessory)?.setAccessibilityModeEnabled(false)
    }

    fun enableTextToSpeech(enabled: Boolean) = getConnectedAccessory().let { accessory ->
        when {
            !speaker.isSpeakingAvailable() -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_INVALID_PLATFORM
            accessory == null -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_ACCESSORY_NOT_CONNECTED
            accessory !is AccessibilityModeFriendlyAccessory -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_INVALID_ACCESSORY
            !isTransactionInProperState() -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_INVALID_STATE
            stateHolder.enabled -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_ALREADY_ENABLED
            else -> tryToEnableTextToSpeech(enabled, accessory)
        }
    }

    fun isEnabled() = stateHolder.enabled

    fun isTextToSpeechAvailable(): Boolean =
        speaker.isSpeakingAvailable() and
                ((getConnectedAccessory() as? AccessibilityModeFriendlyAccessory)?.isAccessibilityModeSupported() ?: false)

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) =
        pinPadUpdatesHandler.pinStateChanged(newState, numberOfPinDigits)

    fun setIsEnabledListener(listener: (Boolean) -> Unit) = stateHolder.setIsEnabledListener(listener)

    fun transactionStateChanged(transaction: Transaction) = transactionStateUpdatesHandler.transactionStateChanged(transaction)

}
