package io.mpos.accessories.components.interaction

/**
 * Default bodies are empty and never invoke onSuccess, so a flow waiting on that callback stalls
 * unless the method is overridden.
 */
interface GenericInteraction  {
    /**
     * To be called before the pan input screen becomes active, i.e. before the information screen appears, if any.
     * onSuccess will be called when it is safe to call [processPanInput].
     */
    fun prepareForPanInput(onSuccess: (Unit) -> Unit) {
    }

    /**
     * Processes the PAN input; onSuccess is called when it has been handled.
     */
    fun processPanInput(onSuccess: (Unit) -> Unit) {
    }

    /**
     * This should be called every time the PAN input length changes.
     */
    fun panInputLengthChanged(length: Int) {
    }
}
