/*
 * Reads accessibility messages aloud through the platform's text-to-speech proxy, taking each text
 * from AccessibilityLocalization. The intro, PIN results, cancellation and failure interrupt
 * whatever is playing. Remove-card and transaction outcome messages are spoken without
 * interrupting. The proxy is fetched on every call, so when it is null each method does nothing
 * and isSpeakingAvailable returns false.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.AccessibilityLocalizationKey
import io.mpos.platform.PlatformToolkit
import io.mpos.transactions.Transaction

open class RnibSpeaker(
    private val platformToolkit: PlatformToolkit,
    private val accessibilityLocalization: AccessibilityLocalization
) {
    private fun speakEnqueued(words: String) {
        platformToolkit.getTextToSpeechProxy()?.speak(words)
    }

    /**
     * Stopping first means the new words replace anything still being spoken.
     */
    private fun speakImmediately(words: String) {
        stopSpeaking()
        speakEnqueued(words)
    }

    open fun isSpeakingAvailable(): Boolean = platformToolkit.getTextToSpeechProxy() != null

    open fun readIntro(transaction: Transaction) {
        val amount = transaction.amount
        val currency = transaction.currency
        speakImmediately(accessibilityLocalization.rnibIntro(amount, currency))
    }

    open fun readPinAccepted() {
        speakImmediately(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.PIN_ACCEPTED))
    }

    open fun readPinIncorrect() {
        speakImmediately(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.PIN_IS_INCORRECT))
    }

    open fun readPinIncorrectOnLastTry() {
        speakImmediately(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.PIN_IS_INCORRECT_ON_LAST_TRY))
    }

    /**
     * The Boolean parameter shares the private method's name, but the call in the first branch
     * still reaches the method because a Boolean cannot be invoked. true interrupts, as at the
     * start of PIN entry; false follows the incorrect-PIN message without cutting it off.
     */
    open fun readPinPadDescription(speakImmediately: Boolean) = if (speakImmediately) {
        speakImmediately(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.PIN_PAD_DESCRIPTION))
    } else {
        speakEnqueued(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.PIN_PAD_DESCRIPTION))
    }

    open fun readRemoveCard() {
        speakEnqueued(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.REMOVE_CARD))
    }

    open fun readTransactionAccepted() {
        speakEnqueued(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.TRANSACTION_ACCEPTED))
    }

    open fun readTransactionApproved() {
        speakEnqueued(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.TRANSACTION_APPROVED))
    }

    /**
     * Uses the PIN-entry-cancelled text rather than a transaction-specific one.
     */
    open fun readTransactionCanceled() {
        speakImmediately(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.PIN_ENTRY_CANCELLED))
    }

    open fun readTransactionDecline() {
        speakEnqueued(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.TRANSACTION_DECLINED))
    }

    open fun readTransactionFailed() {
        speakImmediately(accessibilityLocalization.rnibText(AccessibilityLocalizationKey.TRANSACTION_FAILED))
    }

    open fun stopSpeaking() {
        platformToolkit.getTextToSpeechProxy()?.interrupt()
    }

}
