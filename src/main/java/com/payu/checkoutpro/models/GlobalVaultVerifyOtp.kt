/*
 * Verifies a global vault one-time password and reports the outcome to an OnGVQuickPayListener.
 * execute builds the verify request from three entries of requestParams. AuthlessApiTask sends it
 * and returns the reply through onQuickPayResponse. A case-insensitive "SUCCESS" status forwards
 * the status result to onSuccess. Any other status becomes an ErrorResponse with the status result
 * and code, and the listener's onError is called.
 */
package com.payu.checkoutpro.models

import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest
import com.payu.india.Tasks.AuthlessApiTask
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

class GlobalVaultVerifyOtp(payuBizParams: PaymentParams?, payUPaymentParams: PayUPaymentParams?, private val requestParams: HashMap<String, String>, private val quickPayListener: OnGVQuickPayListener):PaymentRequestTask(payUPaymentParams,payuBizParams,quickPayListener),GlobalVaultListener {

    private val logTag = "QuickPayVerifyOTPObject"

    override fun execute() {
        Log.d(logTag, " callApi")

        // The keys read are "otp", "mobileNumber" and "uuid"; a missing key gives null for that
        // field.
        val verifyOTPRequest: GlobalVaultVerifyOTPRequest = GlobalVaultVerifyOTPRequest.Builder()
            .setOtp(requestParams["otp"])
            .setMobileNumber(requestParams["mobileNumber"])
            .setUuid(requestParams["uuid"])
            .build()

        val authlessApiTask = AuthlessApiTask(config)
        authlessApiTask.globalVaultVerifyOTP(verifyOTPRequest, this)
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
