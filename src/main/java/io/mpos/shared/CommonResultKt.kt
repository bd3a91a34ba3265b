/*
 * Combinators over CommonResult. The map and flatMap variants transform one side and pass the
 * other through unchanged. The on-callbacks run side effects and return the same result for
 * chaining. The nullable getters reduce a result to one side or null.
 */
@file:JvmName("CommonResultKt")

package io.mpos.shared

import java.util.Objects

inline fun <A, E> CommonResult<A, E>.ignoreResult(reason: String) {
    // the result is discarded on purpose; the reason only documents why
    Objects.toString(this)
}

/**
 * Because block returns Nothing, it must throw or, since it is inlined, return from the caller, so
 * only the success value flows on.
 */
inline fun <A, E> CommonResult<A, E>.getOrHandleError(block: (failure: CommonResult.Error<E>) -> Nothing): A {
    return when (this) {
        is CommonResult.Error -> block(this)
        is CommonResult.Success -> value
    }
}

inline fun <A, E> CommonResult<A, E>.ifError(block: (failure: CommonResult.Error<E>) -> Nothing) {
    if (this is CommonResult.Error) {
        block(this)
    }
}

inline fun <A : Any?, B : Any?, E> CommonResult<A, E>.mapSuccess(block: (data: A) -> B): CommonResult<B, E> {
    return when (this) {
        is CommonResult.Error -> this
        is CommonResult.Success -> CommonResult.Success(block(value))
    }
}

inline fun <A : Any?, B : Any?, E> CommonResult<A, E>.flatMapSuccess(block: (data: A) -> CommonResult<B, E>): CommonResult<B, E> {
    return when (this) {
        is CommonResult.Error -> this
        is CommonResult.Success -> block(value)
    }
}

inline fun <A : Any?, E : Any?, E2> CommonResult<A, E>.mapError(block: (err: E) -> E2): CommonResult<A, E2> {
    return when (this) {
        is CommonResult.Error -> CommonResult.Error(block(error))
        is CommonResult.Success -> this
    }
}

inline fun <A : Any?, E : Any?, E2> CommonResult<A, E>.flatMapError(block: (err: E) -> CommonResult<A, E2>): CommonResult<A, E2> {
    return when (this) {
        is CommonResult.Error -> block(error)
        is CommonResult.Success -> this
    }
}

inline fun <A : Any?, E> CommonResult<A, E>.onSuccess(block: (data: A) -> Unit): CommonResult<A, E> {
    if (this is CommonResult.Success) {
        block(value)
    }
    return this
}

inline fun <A : Any?, E> CommonResult<A, E>.onError(block: (err: E) -> Unit): CommonResult<A, E> {
    if (this is CommonResult.Error) {
        block(error)
    }
    return this
}

/**
 * When E is nullable, a null return does not tell an Error holding null apart from a Success;
 * getOrNull has the same ambiguity for A.
 */
fun <A : Any?, E : Any?> CommonResult<A, E>.errorOrNull(): E? {
    return when (this) {
        is CommonResult.Error -> error
        is CommonResult.Success -> null
    }
}

fun <A : Any?, E : Any?> CommonResult<A, E>.getOrNull(): A? {
    return when (this) {
        is CommonResult.Error -> null
        is CommonResult.Success -> value
    }
}
