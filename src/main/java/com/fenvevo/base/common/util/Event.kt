package com.fenvevo.base.common.util

/**
 * A value posted through LiveData that is to be handled once: a new observer does not get it
 * again.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
