package io.mpos.shared.util

import io.mpos.shared.CommonResult

/**
 * Calls [block] with the attempt number (starting at 0) until it returns a result that is not
 * an error or [shouldRepeat] returns false for the error.
 */
suspend fun <A, E> retryWhile(
    shouldRepeat: (E) -> Boolean,
    block: suspend (Int) -> CommonResult<A, E>
): CommonResult<A, E> {
    var calls = 0
    var result: CommonResult<A, E> = block(calls)
    // There is no attempt limit or delay; retries end only on success or when shouldRepeat returns
    // false.
    while (result is CommonResult.Error && shouldRepeat(result.error)) {
        calls++
        result = block(calls)
    }
    return result
}
