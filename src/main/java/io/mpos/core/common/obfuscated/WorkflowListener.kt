/*
 * Receives a FallbackReason state through setState and can be cleared.
 */
package io.mpos.core.common.obfuscated

interface WorkflowListener {
    fun setState(state: FallbackReason)

    fun clear()
}
