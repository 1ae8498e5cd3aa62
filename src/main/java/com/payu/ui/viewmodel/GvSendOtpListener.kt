/*
 * Handles the answer to the first OTP send.
 */
package com.payu.ui.viewmodel

import android.util.Log

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse

class GvSendOtpListener(val viewModel: PaymentViewModel) : OnGVQuickPayListener {

    override fun onError(errorResponse: ErrorResponse) {
        Log.d(viewModel.logTag, "GV_SEND_OTP_ERROR")
        // Throws if errorMessage is not a String.
        viewModel.sendOtpError.postValue(errorResponse.errorMessage as String)
    }

    override fun onSuccess(responseMap: Any) {
        Log.d(viewModel.logTag, "GV_SEND_OTP_SUCCESS")
        // The success payload is expected to be a String identifier, and the cast throws
        // otherwise. The uuid is stored before the OTP field is shown and the resend timer starts.
        viewModel.uuid = responseMap as String
        viewModel.otpVisible.value = true
        PaymentViewModel.startResendOtpTimer(viewModel)
    }
}
