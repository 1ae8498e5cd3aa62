package com.payu.ui.viewmodel

import android.util.Log

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.ui.R

/**
 * Reports the outcome of an OTP resend request to the given view model.
 */
class GvResendOtpListener(val viewModel: PaymentViewModel) : OnGVQuickPayListener {

    /**
     * postValue lets this callback run off the main thread.
     */
    override fun onError(errorResponse: ErrorResponse) {
        when (errorResponse.errorCode) {
            // Error code 103 selects the resend-limit message. Every other code selects the
            // generic fetch-failure message.
            103 -> viewModel.resendOtpError.postValue(viewModel.applicationContext.resources.getString(R.string.payu_resend_otp_exceed))
            else -> viewModel.resendOtpError.postValue(viewModel.applicationContext.resources.getString(R.string.payu_couldnt_fetch_details))
        }
    }

    override fun onSuccess(responseMap: Any) {
        Log.d(viewModel.logTag, "GV_RESEND_OTP_SUCCESS")
        // Each successful resend restarts the countdown.
        PaymentViewModel.startResendOtpTimer(viewModel)
    }
}
