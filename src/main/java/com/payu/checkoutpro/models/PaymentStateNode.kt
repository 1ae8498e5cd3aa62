/*
 * Base for nodes linked upward through parentState, each of which reports a PaymentState or null.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState

abstract class PaymentStateNode() {
    var parentState: PaymentStateNode? = null
    abstract fun getPaymentState(): PaymentState?
}
