/*
 * Narrows payment data by category: a UPI entry qualifies when its category equals one of three
 * PaymentState names, and product lists are pruned in place.
 */
package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi

object PaymentCategoryFilter {

    fun isSupportedUpi(upi: Upi): Boolean {
        return arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        ).contains(upi.category)
    }

    fun filterByCategory(paymentMode: ArrayList<*>, vararg category: String) {
        if (paymentMode.size > 0) {
            val itr = paymentMode.iterator()
            while (itr.hasNext()) {
                val ppd = itr.next() as PaymentProductDetails
                // Removal goes through the iterator so the list can shrink mid-loop; an empty
                // category vararg empties paymentMode.
                if (!category.contains(ppd.category)) itr.remove()
            }
        }
    }
}
