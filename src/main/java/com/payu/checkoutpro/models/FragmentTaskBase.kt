package com.payu.checkoutpro.models

import androidx.fragment.app.Fragment
import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

abstract class FragmentTaskBase(
    payuBizParams: PaymentParams,
    listener: Any?
) :
    CheckoutProBaseModel(payuBizParams, listener), HashGenerationListener {

    /**
     * Subclasses build the fragment from the generated hash and supply its tag.
     */
    abstract fun createFragment(hash: String?): Fragment?
    abstract val fragmentTag: String
}
