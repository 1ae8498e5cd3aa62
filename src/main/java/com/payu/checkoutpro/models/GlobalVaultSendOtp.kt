/*
 * Requests a one-time password for a global vault mobile number and passes the outcome to an
 * OnGVQuickPayListener. execute reads only the "mobileNumber" entry of requestParams into the OTP
 * request. It then hands the request to AuthlessApiTask, which calls back through
 * onQuickPayResponse. A case-insensitive "SUCCESS" status forwards the status result to onSuccess.
 * Anything else is wrapped in an ErrorResponse with the status result and code.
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

class GlobalVaultSendOtp(payuBizParams: PaymentParams?, payUPaymentParams: PayUPaymentParams?, private val requestParams: HashMap<String, String>, private val quickPayListener: OnGVQuickPayListener):PaymentRequestTask(payUPaymentParams,payuBizParams,quickPayListener),GlobalVaultListener {

    private val logTag = "o"

    override fun execute() {
        Log.d(logTag, " callApi")

        // A missing "mobileNumber" key gives null to the builder.
        val gvOTPRequest: GlobalVaultOTPRequest = GlobalVaultOTPRequest.Builder()
            .setMobileNumber(requestParams["mobileNumber"])
            .build()

        val authlessApiTask = AuthlessApiTask(config)
        authlessApiTask.globalVaultSendOTP(gvOTPRequest, this)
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
