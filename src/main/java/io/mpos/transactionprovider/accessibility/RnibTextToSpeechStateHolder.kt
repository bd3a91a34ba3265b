/*
 * Holds the shared enabled flag and reports every assignment, even an unchanged one, to a single
 * listener. A newly set listener replaces the old one and receives the current value at once.
 */
package io.mpos.transactionprovider.accessibility

open class RnibTextToSpeechStateHolder {
    private var isEnabledListener: ((Boolean) -> Unit)? = null
    var enabled: Boolean = false
        set(value) {
            // The listener runs before the value is stored, so reading enabled inside it still
            // returns the old value.
            isEnabledListener?.invoke(value)
            field = value
        }

    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        isEnabledListener = listener
        listener.invoke(enabled)
    }
}
