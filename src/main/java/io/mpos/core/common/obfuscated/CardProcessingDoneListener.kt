/*
 * Listener whose error, success and abort acknowledgements call the supplied done callback at once
 * unless an implementer overrides them.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener

internal interface CardProcessingDoneListener : CardProcessingStartTransactionListener {
    fun acknowledgeError(error: MposError, done: () -> Unit) {
        done()
    }

    fun acknowledge(done: () -> Unit) {
        done()
    }

    fun acknowledgeAbort(done: () -> Unit) {
        done()
    }
}
