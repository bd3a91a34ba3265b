package io.mpos.platform

/**
 * Speaks text aloud through the platform's text-to-speech engine.
 */
interface TextToSpeechProxy {

    fun speak(words: String)

    /**
     * Stops what is being spoken.
     */
    fun interrupt()

    fun isTssEnginePresent(): Boolean
}
