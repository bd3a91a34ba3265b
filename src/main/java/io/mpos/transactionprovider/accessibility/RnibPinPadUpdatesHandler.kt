/*
 * Turns PIN pad events into speech, but only while the shared state holder reports the mode
 * enabled. STARTED reads the pad description and resets to the first attempt. Each INCORRECT or
 * LAST_TRY event moves pinState one step toward LAST and reads the matching message. UPDATED stops
 * speech once digits are typed. The exception is the first empty update after a wrong PIN, which
 * is taken as the pad being cleared, so the message keeps playing.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.paymentdetails.PinInformationStatus

internal open class RnibPinPadUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val stateHolder: RnibTextToSpeechStateHolder
) {


    private enum class PinEntry {
        FIRST,
        SECOND,
        LAST
    }

    /**
     * Only onPinEntryStarted sets this, so STARTED must arrive before any event that reads it.
     */
    private lateinit var pinState: PinEntry
    /**
     * Cleared on every wrong PIN and set by the first zero-digit update that follows it.
     */
    private var clearPinPadEventSkipped = false
    private fun interruptIntroductionSpeech(numberOfPinDigits: Int) {
        if (numberOfPinDigits > 0) {
            speaker.stopSpeaking()
        } else if (!isThisClearPinpadEvent()) {
            speaker.stopSpeaking()
        }
    }

    private fun isThisClearPinpadEvent(): Boolean {
        return when (pinState) {
            PinEntry.FIRST -> false
            // After one wrong PIN the state is SECOND and the flag is false. The first empty
            // update therefore returns true and speech continues; a later empty update returns
            // false and stops speech.
            PinEntry.SECOND -> if(clearPinPadEventSkipped) false else {
                clearPinPadEventSkipped = true
                true
            }

            PinEntry.LAST -> if(clearPinPadEventSkipped) false else {
                clearPinPadEventSkipped = true
                true
            }
        }

    }

    private fun onPinEntryStarted() {
        speaker.readPinPadDescription(true)
        pinState = PinEntry.FIRST
    }

    private fun readPinIsIncorrect() {
        when (pinState) {
            PinEntry.FIRST -> {
                pinState = PinEntry.SECOND
                clearPinPadEventSkipped = false
                speaker.readPinIncorrect()
                speaker.readPinPadDescription(false)
            }

            PinEntry.SECOND -> {
                pinState = PinEntry.LAST;
                speaker.readPinIncorrect()
                speaker.readPinPadDescription(false)
                clearPinPadEventSkipped = false
            }

            // LAST never advances further, so any later wrong PIN only repeats the last-try
            // message.
            PinEntry.LAST -> {
                clearPinPadEventSkipped = false
                speaker.readPinIncorrectOnLastTry()
            }
        }
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        if (!stateHolder.enabled) return
        when (newState) {
            PinInformationStatus.STARTED -> onPinEntryStarted()
            PinInformationStatus.UPDATED -> interruptIntroductionSpeech(numberOfPinDigits)
            PinInformationStatus.COMPLETED -> speaker.readPinAccepted()
            PinInformationStatus.INCORRECT -> readPinIsIncorrect()
            PinInformationStatus.LAST_TRY -> readPinIsIncorrect()
            PinInformationStatus.NONE -> Unit
        }
    }
}
