/*
 * Base for tasks run through execute; a null payuBizParams throws during construction.
 */
package com.payu.checkoutpro.models

import com.payu.paymentparamhelper.PaymentParams

abstract class PaymentRequestTask(
    val paymentParams: Any?,
    payuBizParams: PaymentParams?,
    listener: Any?
) :
    CheckoutProBaseModel(payuBizParams!!, listener) {


    abstract fun execute()
}
