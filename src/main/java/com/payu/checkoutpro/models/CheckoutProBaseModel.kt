/*
 * Holds payment params, an untyped listener and a PayuConfig whose environment is set once at
 * construction from PaymentModeBuilder.isEnabled, so later flag changes miss existing objects.
 */
package com.payu.checkoutpro.models

import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Model.PayuConfig
import com.payu.paymentparamhelper.PaymentParams

abstract class CheckoutProBaseModel(val payuBizParams: PaymentParams, private val listener: Any?) {
    val config = PayuConfig()

    init {
        if (PaymentModeBuilder.isEnabled) config.environment =
            0 else config.environment =
            2
    }

    fun getListener() = listener
}
