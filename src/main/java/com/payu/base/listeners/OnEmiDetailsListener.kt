package com.payu.base.listeners

import com.payu.base.models.PaymentOption

interface OnEmiDetailsListener : BaseApiListener {
    /**
     * emiList may be null as well as empty. Errors come through onError.
     */
    fun emiDetailsReceived(emiList: ArrayList<PaymentOption>?)
}
