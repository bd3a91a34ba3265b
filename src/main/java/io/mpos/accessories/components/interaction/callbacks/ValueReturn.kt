/*
 * Outcome of a prompt that cannot be skipped: an accepted value or an abort, which fits any T
 * because it is typed Nothing.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class ValueReturn<out T> {
    data class Accepted<T>(val value: T) : ValueReturn<T>()
    object Aborted : ValueReturn<Nothing>()
}
