/*
 * Declares cardCvvInfo, a compile-time constant whose value equals its name.
 */
package com.payu.ui.view.activities

object AppConstants {
    const val cardCvvInfo = "cardCvvInfo"
}
