package com.fenvevo.base.common.util

/**
 * State of a view's request, each carrying its data.
 */
sealed class ViewState<out T>(val data: T) {
    class Loading<out T>(data: T) : ViewState<T>(data)
    class Success<out T>(data: T) : ViewState<T>(data)
    class Error<out T>(val message: String, data: T) : ViewState<T>(data)
}
