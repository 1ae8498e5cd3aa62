/*
 * Asks the server to resend a one-time password for a global vault mobile number and relays the
 * outcome to an OnGVQuickPayListener. execute builds the OTP request from the "mobileNumber"
 * entry. AuthlessApiTask then reports back through onQuickPayResponse. A case-insensitive
 * "SUCCESS" status passes the status result to onSuccess. Any other status becomes an
 * ErrorResponse carrying the status result and code.
 */
package com.payu.checkoutpro.models

import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest
import com.payu.india.Tasks.AuthlessApiTask
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

class GlobalVaultResendOtp(payuBizParams: PaymentParams?, payUPaymentParams: PayUPaymentParams?, private val requestParams: HashMap<String, String>, private val quickPayListener: OnGVQuickPayListener):PaymentRequestTask(payUPaymentParams,payuBizParams,quickPayListener),GlobalVaultListener {

    private val logTag = "n"

    override fun execute() {
        Log.d(logTag, " callApi")

        val gvOTPRequest: GlobalVaultOTPRequest = GlobalVaultOTPRequest.Builder()
            .setMobileNumber(requestParams["mobileNumber"])
            .build()

        val authlessApiTask = AuthlessApiTask(config)
        // Unlike the send request, the whole requestParams map goes along with the OTP request.
        authlessApiTask.globalVaultResendOTP(gvOTPRequest, requestParams, this)
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {

        Log.d(logTag, "payuResponse map $payuResponse")

        if ("SUCCESS".equals(payuResponse.responseStatus?.status, ignoreCase = true)) {
            quickPayListener.onSuccess(payuResponse.responseStatus.result)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse.responseStatus?.result
            errorResponse.errorCode = payuResponse.responseStatus?.code
            quickPayListener.onError(errorResponse)
        }
    }
}
