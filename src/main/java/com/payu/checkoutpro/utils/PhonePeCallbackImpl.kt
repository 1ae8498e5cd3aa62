/*
 * Forwards PhonePe payment outcomes to CustomBrowserHelper's companion handlers, so success,
 * failure with its retry handling, and back approval as a cancel all reach the listener the same
 * way browser payments do. Unlike the OTP-assist callback, arguments arrive here as payuResponse
 * then merchantResponse and are passed through in that order.
 */
package com.payu.checkoutpro.utils

import com.payu.base.listeners.BaseTransactionListener
import com.payu.phonepe.callbacks.PayUPhonePeCallback

class PhonePeCallbackImpl(
     val helper: CustomBrowserHelper,
     val listener: BaseTransactionListener?
) : PayUPhonePeCallback() {

     override fun onPaymentOptionSuccess(
          payuResponse: String?,
          merchantResponse: String?
     ) {
          CustomBrowserHelper.handleSuccess(
               helper,
               payuResponse,
               merchantResponse,
               listener
          )
     }

     override fun onPaymentOptionFailure(
          payuResponse: String?,
          merchantResponse: String?
     ) {
          CustomBrowserHelper.handleFailure(
               helper,
               payuResponse,
               merchantResponse,
               listener
          )
     }

     override fun onBackApprove() {
          CustomBrowserHelper.handleCancel(
               helper,
               listener
          )
     }
}
