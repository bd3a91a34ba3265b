package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

/**
 * Outcome of the online step of a card payment: it either went through, or failed with the error.
 */
interface OnlineTransactionListener {
    fun onSuccess()

    fun onFailure(error: MposError)
}
