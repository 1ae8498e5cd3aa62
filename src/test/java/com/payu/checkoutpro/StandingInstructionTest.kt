/*
 * Runs a standing-instruction payment through an enforced net-banking bank. The layer gets SI
 * params with beneficiary details and a config that enforces one NB bank code, which must make its
 * enforced state BankDetails before any payment. The test then passes that bank back through
 * updatePaymentState with a flow state of BankDetails, waits for a result on the merchant and
 * reads its payuResponse JSON for the status and amount.
 */
package com.payu.checkoutpro

import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandingInstructionTest {

    @Test
    fun anEnforcedEnachBankAsksForBankDetailsThenTheMandateIsPostedForZero() {
        // Monthly billing with an interval of 1 and 499.00 per debit between the start and end
        // dates.
        val si = PayUSIParams.Builder().setBillingCycle(PayUBillingCycle.MONTHLY).setBillingInterval(1)
            .setBillingAmount("499.00").setPaymentStartDate("2027-01-01").setPaymentEndDate("2028-01-01").build()
        si.beneficiaryDetail = PayUBeneficiaryDetail.Builder().setBeneficiaryName("Asha Rao").setBeneficiaryAccountNumber("50100012345678")
            .setBeneficiaryIfsc("HDFC0000001").setBeneficiaryAccountType(PayUBeneficiaryAccountType.SAVINGS).build()
        val config = PayUCheckoutProConfig().apply {
            // One enforce entry, with its payment type and bank code under the keys the config's
            // list is read by.
            enforcePaymentList = arrayListOf(hashMapOf("payment_type" to "NB", "enforce_ibiboCode" to "HDFCENCC"))
        }
        val merchant = CheckoutMerchant()
        val layer = CheckoutMerchant.layer(merchant, siParams = si, config = config)
        // Checked before any option is chosen, so the enforce list and SI params alone lead to
        // BankDetails.
        assertEquals(PaymentState.BankDetails, layer.getEnforcedState())

        val bank = PaymentOption(paymentType = PaymentType.NB).apply { otherParams = hashMapOf<String, Any>("bankCode" to "HDFCENCC", "pg" to "NB") }
        // Reporting BankDetails as the flow state marks the bank-details step as the one just
        // finished.
        val afterBankDetails = PaymentFlowState().apply { paymentState = PaymentState.BankDetails }
        layer.updatePaymentState(PaymentModel(bank, paymentFlowState = afterBankDetails))
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }

        // single fails if the merchant got more than one result.
        val answer = JSONObject((merchant.results.single() as Map<*, *>)["payuResponse"] as String)
        assertEquals("success", answer.getString("status"))
        // The posted amount is "0.0", not the 499.00 billing amount set in si.
        assertEquals("0.0", answer.getString("amount"))
    }
}
