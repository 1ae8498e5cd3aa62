/*
 * Callback that lets a component react to a back press.
 */
package com.payu.ui.model.listeners

interface HandleBackPress {
    fun onBackPressed()
}
