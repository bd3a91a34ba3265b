/*
 * Implements the accessibility interface by passing each call straight to RnibTextToSpeechManager.
 * It also adds pinStateChanged and transactionStateChanged, which the interface lacks, so PIN pad
 * and transaction events can reach the speech logic.
 */
package io.mpos.transactionprovider

import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager
import io.mpos.transactions.Transaction

internal open class DefaultAccessibilityModule(private val rnibTextToSpeechManager: RnibTextToSpeechManager): AccessibilityModule {

    override fun disableAccessibilityMode() = rnibTextToSpeechManager.disableTextToSpeech()

    /**
     * Always asks to enable; the manager checks the platform, accessory, transaction and current
     * state before anything changes.
     */
    override fun enableAccessibilityModeForCurrentTransaction() = rnibTextToSpeechManager.enableTextToSpeech(true)

    override fun isAccessibilityModeAvailable(): Boolean = rnibTextToSpeechManager.isTextToSpeechAvailable()

    override fun isEnabled() = rnibTextToSpeechManager.isEnabled()

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) = rnibTextToSpeechManager.pinStateChanged(newState, numberOfPinDigits)

    override fun setIsEnabledListener(listener: (Boolean) -> Unit) = rnibTextToSpeechManager.setIsEnabledListener(listener)

    fun transactionStateChanged(transaction: Transaction) = rnibTextToSpeechManager.transactionStateChanged(transaction)

}
