/*
 * Receives OTP-assist outcomes and forwards them to CustomBrowserHelper's companion handlers, so
 * success, failure and retry behave as they do in the browser. On fallback it stores the ACS
 * request on the shared helper and asks the listener to show a newly built browser fragment. That
 * fragment is built from the activity, option and configs given to the constructor.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PayuToolbar
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.india.Model.PayuConfig
import com.payu.otpassist.listeners.PayUOtpAssistCallback
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.paymentparamhelper.PaymentParams

class OtpAssistCallbackImpl(
     val listener: BaseTransactionListener?,
     val helper: CustomBrowserHelper,
     val activity: Activity,
     val paymentOption: PaymentOption,
     val payuConfig: PayuConfig,
     val toolbar: PayuToolbar?,
     val checkoutProConfig: PayUCheckoutProConfig,
     val paymentParams: PaymentParams
) : PayUOtpAssistCallback() {

     override fun onError(errorCode: String?, errorMessage: String?) {
          val response = ErrorResponse()
          // parseInt throws NumberFormatException when the code is null or not numeric.
          response.errorCode = Integer.parseInt(errorCode)
          response.errorMessage = errorMessage
          listener?.onError(response)
     }

     override fun onPaymentInitiate(data: String?) {
          // No implementation
     }

     /**
      * The callback receives merchantResponse first, and the arguments are swapped into the
      * handler's payuResponse-first order.
      */
     override fun onPaymentSuccess(merchantResponse: String?, payuResponse: String?) {
          CustomBrowserHelper.handleSuccess(helper, payuResponse, merchantResponse, listener)
     }

     override fun onPaymentFailure(merchantResponse: String?, payuResponse: String?) {
          CustomBrowserHelper.handleFailure(helper, payuResponse, merchantResponse, listener)
     }

     override fun shouldHandleFallback(acsTemplateData: PayUAcsRequest?): Boolean {
          // This must be assigned before createBrowserFragment runs, so that the issuer URL or ACS
          // template is used instead of the default payment URL.
          helper.acsRequest = acsTemplateData
          // Load next state based on listener callback
          listener?.loadNextState(
               helper.createBrowserFragment(
                    activity, paymentOption, listener, payuConfig, toolbar, checkoutProConfig,
                    paymentParams
               )
          )
          return false
     }
}
