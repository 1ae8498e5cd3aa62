/*
 * Resolves the payment state from net banking enforce rules. If no entry in enforceList has
 * payment_type NB, the parent node decides. Otherwise the result is BankDetails when an NB entry's
 * enforce_ibiboCode ends in ENCC while standing instruction is on, and null in every other case.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.PaymentModeBuilder

class NbStateResolver(var enforceList: ArrayList<HashMap<String, String>>) : PaymentStateNode() {

    override fun getPaymentState(): PaymentState? {
        var isNBPresent = false
        var updatedPaymentState: PaymentState? = null
        for (enforceMap in enforceList) {
            if (enforceMap["payment_type"] == PaymentType.NB.name) {

                if (enforceMap["enforce_ibiboCode"] != null && enforceMap["enforce_ibiboCode"]!!.endsWith(
                        "ENCC"
                    )
                ) {
                    if (PaymentModeBuilder.isStandingInstruction) {      // Check for standing instruction
                        updatedPaymentState = PaymentState.BankDetails
                    }
                }
                isNBPresent = true
            }
        }
        // parentState must be set whenever no NB entry exists, or the !! throws.
        return if (!isNBPresent) {
            parentState!!.getPaymentState()
        } else updatedPaymentState
    }
}
