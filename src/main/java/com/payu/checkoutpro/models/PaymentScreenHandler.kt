package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

/**
 * Subclasses show the screen with the hash generated for it and report the screen name they handle.
 */
abstract class PaymentScreenHandler(payuBizParams: PaymentParams?, listener: Any?) :
    CheckoutProBaseModel(payuBizParams!!, listener), HashGenerationListener {
    abstract fun showScreen(hash: String)
    abstract fun getScreenName(): String
}
