/*
 * Counts down in 300 ms ticks and pushes an OTP submit progress percentage into the view model.
 */
package com.payu.ui.viewmodel

import android.os.CountDownTimer
import android.util.Log

class SubmitProgressTimer(
    millisInFuture: Long,
    val viewModel: PaymentViewModel
) : CountDownTimer(millisInFuture, 300) {

    override fun onTick(millisUntilFinished: Long) {
        // With 30000 ms, progress climbs from 0 to 100 as time passes.
        viewModel.otpSubmitProgress.value = 100 - (millisUntilFinished / 300).toInt()
        Log.d(viewModel.logTag, "showSubmitProgress " + (100 - (millisUntilFinished / 300).toInt()))
    }

    override fun onFinish() {
        viewModel.otpSubmitProgress.value = 100
        Log.d(viewModel.logTag, "showSubmitProgress 100")
    }
}
