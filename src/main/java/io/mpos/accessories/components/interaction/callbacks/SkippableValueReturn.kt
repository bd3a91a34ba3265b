/*
 * Outcome of a skippable prompt. Only Accept carries a value; Skip and Abort are plain classes, so
 * two instances of either compare by identity.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableValueReturn<out T> {
    data class Accept<T>(val value: T) : SkippableValueReturn<T>()
    class Skip<T> : SkippableValueReturn<T>()
    class Abort<T> : SkippableValueReturn<T>()
}
