/*
 * Forwards disable() to an installed callback, which RnibTextToSpeechManager sets to its
 * disableTextToSpeech; with no callback installed it does nothing.
 */
package io.mpos.transactionprovider.accessibility

open class RnibTextToSpeechDisabler {
    var onDisabledFunction: (() -> Unit)? = null

    open fun disable() {
        onDisabledFunction?.invoke()
    }
}
