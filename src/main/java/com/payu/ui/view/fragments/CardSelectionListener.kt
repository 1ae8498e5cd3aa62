/*
 * Callback for a chosen option, receiving its string value and its position.
 */
package com.payu.ui.view.fragments

interface CardSelectionListener {
    fun onOptionSelected(value: String,position: Int)
}
