/*
 * Three-way outcome of a prompt that can be skipped: accepted, skipped or aborted, with no value
 * carried.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableReturn {
    object Accepted : SkippableReturn()

    object Skipped : SkippableReturn()

    object Aborted : SkippableReturn()
}
