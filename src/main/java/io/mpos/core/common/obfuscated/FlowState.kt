package io.mpos.core.common.obfuscated

/**
 * Whether a transaction step keeps going or has been aborted.
 */
enum class FlowState {
    CONTINUE,
    ABORT
}
