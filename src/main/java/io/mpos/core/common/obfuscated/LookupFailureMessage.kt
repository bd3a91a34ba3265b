/*
 * Builds the fixed log text for a failed transaction lookup; the text does not depend on the
 * error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

internal object LookupFailureMessage {
    fun failureMessage(error: MposError): String {
        return "lookup transaction failed, continuing with error flow"
    }
}
