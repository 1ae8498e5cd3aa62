/*
 * Resolves the payment state for UPI enforce rules. It walks the enforce list but takes no action
 * on UPI entries, so getPaymentState always returns null.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

class UpiStateResolver(var enforceList: ArrayList<HashMap<String, String>>) : PaymentStateNode() {

    override fun getPaymentState(): PaymentState? {
        for (enforceMap in enforceList) {
            if (enforceMap["payment_type"] == PaymentType.UPI.name) {
                // UPI sets no payment state
            }
        }
        return null
    }
}
