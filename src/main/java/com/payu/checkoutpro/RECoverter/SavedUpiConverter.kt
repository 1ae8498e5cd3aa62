/*
 * Maps one vault entry to a one-item list holding a UPI option for its saved id, or to null when
 * the entry has no id. The id also fills bankName, so anything that shows bankName shows the id.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.india.Model.PayuResponse

/**
 * Turns a UPI id saved in the vault into a UPI collect option.
 */
object SavedUpiConverter {
    fun convert(savedOption: PayuResponse.SavedOption): ArrayList<PaymentOption>? {
        val vpa = savedOption.vpa ?: return null
        val option = UPIOption()
        option.paymentType = PaymentType.UPI
        option.vpa = vpa
        option.bankName = vpa
        option.isBankDown = !savedOption.isPgUP
        option.otherParams = hashMapOf<String, Any?>("pg" to "upi", "bankCode" to "upi")
        return arrayListOf(option)
    }
}
