/*
 * Wraps a value so the first getContentIfNotHandled call returns it and every later call returns
 * null.
 */
package com.payu.ui.viewmodel

/**
 * A value sent through LiveData that is meant to be handled once.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
