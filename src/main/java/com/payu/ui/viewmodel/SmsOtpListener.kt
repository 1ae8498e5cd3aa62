/*
 * Writes an OTP read from SMS into the given field, replacing any text already there. If the user
 * denies permission, nothing changes except a log entry.
 */
package com.payu.ui.viewmodel

import android.text.Editable
import android.util.Log
import android.widget.EditText

import com.payu.otpparser.OtpCallback

class SmsOtpListener(val viewModel: PaymentViewModel, val otpField: EditText) : OtpCallback {
    override fun onOtpReceived(otp: String) {
        Log.d(viewModel.logTag, "SmsListener onOtpReceived")
        otpField.text = Editable.Factory.getInstance().newEditable(otp)
    }

    override fun onUserDenied() {
        Log.d(viewModel.logTag, "SmsListener onUserDenied")
    }

}
