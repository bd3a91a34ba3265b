/*
 * Either a Success value or an Error; Nothing in the other slot lets each fit any result type.
 */
package io.mpos.shared

sealed class CommonResult<out A, out E> {
    data class Success<out A>(val value: A): CommonResult<A, Nothing>()
    data class Error<out E>(val error: E) : CommonResult<Nothing, E>()
}
