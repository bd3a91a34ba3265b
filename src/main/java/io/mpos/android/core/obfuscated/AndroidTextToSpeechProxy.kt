/*
 * Wraps Android TextToSpeech behind TextToSpeechProxy. It also registers an app-killed callback
 * with MposCleanUp that stops speech and shuts the engine down.
 */
package io.mpos.android.core.obfuscated

import android.content.Context
import android.speech.tts.TextToSpeech

import io.mpos.platform.MposCleanUp
import io.mpos.platform.TextToSpeechProxy

import java.lang.ref.WeakReference

class AndroidTextToSpeechProxy(context: Context) : TextToSpeechProxy {

    private val tts: TextToSpeech
    private var engineAvailable = false

    init {
        // The engine starts up asynchronously, so isTssEnginePresent returns false until this
        // listener reports SUCCESS.
        tts = TextToSpeech(context) { status ->
            engineAvailable = status == TextToSpeech.SUCCESS
        }
        MposCleanUp.addAndroidAppKilledCallback(TextToSpeechKillCallback(this))
    }

    override fun interrupt() {
        tts.stop()
    }

    override fun isTssEnginePresent(): Boolean {
        return engineAvailable
    }

    override fun speak(words: String) {
        // QUEUE_ADD appends to speech already queued instead of replacing it.
        tts.speak(words, TextToSpeech.QUEUE_ADD, null, null)
    }

    private class TextToSpeechKillCallback(instance: AndroidTextToSpeechProxy) : MposCleanUp.AppKilledCallback {
        /**
         * The weak reference stops the cleanup registration from keeping the proxy alive. If the
         * proxy has been collected, onAppKilled does nothing.
         */
        val instanceRef = WeakReference(instance)

        override fun onAppKilled() {
            val instance = instanceRef.get()
            instance?.interrupt()
            instance?.tts?.shutdown()

        }
    }
}
