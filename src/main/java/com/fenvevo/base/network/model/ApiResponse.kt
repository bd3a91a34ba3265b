package com.fenvevo.base.network.model

/**
 * A generic class that contains either data of type [T] or an error.
 */
sealed class ApiResponse<T> private constructor() {
    /**
     * Holds a successful result; the private constructor keeps Success and Error the only
     * subclasses.
     */
    class Success<T>(val data: T) : ApiResponse<T>()

    /**
     * An error, described by its [message].
     */
    class Error<T>(@Suppress("UNUSED")val message: String) : ApiResponse<T>()

    /**
     * Returns the data (if available) of [ApiResponse] or `null` if it is an [ApiResponse.Error].
     */
    fun dataOrNull(): T? = when (this) {
        is Success -> data
        is Error -> null
    }
}
