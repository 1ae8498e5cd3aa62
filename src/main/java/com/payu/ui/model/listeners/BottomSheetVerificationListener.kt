/*
 * Callback for a click that reports its outcome through a VerificationResultListener.
 */
package com.payu.ui.model.listeners

import android.view.View

interface BottomSheetVerificationListener {
    fun onClick(v: View, verificationResultListener: VerificationResultListener)
}
