/*
 * Base for quick-pay tasks that report an event name and run through execute; a null payuBizParams
 * throws during construction.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

abstract class QuickPayBaseTask(paymentParams : Any?, payuBizParams:PaymentParams?,listener:Any?) : CheckoutProBaseModel(payuBizParams!!,listener), HashGenerationListener {
    abstract fun getEventName() : String
    abstract fun execute()

}
