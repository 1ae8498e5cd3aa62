/*
 * Counts down in one-second steps and publishes the whole seconds left to resendOtpSecondsLeft,
 * then 0 when it finishes. For example, 29,500 ms left shows as 29. Its callbacks use setValue, so
 * it must be created on the main thread.
 */
package com.payu.ui.viewmodel

import android.os.CountDownTimer
import android.util.Log

class GvResendOtpTimer(millisInFuture: Long, val viewModel: PaymentViewModel) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        viewModel.resendOtpSecondsLeft.value = (millisUntilFinished / 1000).toInt()
    }

    override fun onFinish() {
        Log.d(viewModel.logTag, "showGlobalVaultResendOTPTimer finish")
        viewModel.resendOtpSecondsLeft.value = 0
    }
}
