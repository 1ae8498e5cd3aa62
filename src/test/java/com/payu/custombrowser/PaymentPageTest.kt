package com.payu.custombrowser

import com.payu.india.PostParams.PaymentPostParams
import com.payu.india.Payu.Gateway
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The payment page stand-in decides each payment from what is posted and stubs/payu-merchant.json. */
class PaymentPageTest {

    /** Why the page refuses the payment the core's form builder posts for this mode, or null when it pays. */
    private fun refusal(mode: String, amount: String = "600", fill: PaymentParams.() -> Unit): String? {
        val p = PaymentParams().apply {
            key = Gateway.setting("merchant.key"); txnId = "TXN1"; this.amount = amount; productInfo = "Top-up"
            firstName = "Asha"; email = "asha@example.com"; surl = "https://merchant/s"; furl = "https://merchant/f"
            fill()
            hash = Gateway.hashOf("$key|$txnId|$amount|$productInfo|$firstName|$email|||||||||||")
        }
        return PaymentPage.check(Gateway.parseForm(PaymentPostParams(p, mode).paymentPostParams.result))
    }

    private fun PaymentParams.card(number: String) {
        bankCode = "CC"; cardNumber = number; cvv = "123"; expiryMonth = "12"; expiryYear = "2030"
    }

    @Test
    fun mealCardsAndClosedLoopWalletsPayOnlyWhenTheDataHoldsThemWithBalanceForTheAmount() {
        assertNull(refusal("SODEXO", "500") { sodexoSourceId = "SDX1001" })
        assertEquals("Unknown meal card", refusal("SODEXO", "500") { sodexoSourceId = "SDX0000" })
        assertEquals("Insufficient balance", refusal("SODEXO", "99999") { sodexoSourceId = "SDX1001" })
        assertNull(refusal("clw", "1000") { phone = "9876543210"; walletUrn = "URN-1" })
        assertEquals("Insufficient balance", refusal("clw", "5000") { phone = "9876543210"; walletUrn = "URN-1" })
    }

    @Test
    fun aCardWhoseIssuingBankIsDownIsRefused() {
        assertNull(refusal("CC") { card("4111111111111111") })
        assertEquals("Issuing bank is down", refusal("CC") { card("4000005566778891") })
    }

    @Test
    fun aPostedOfferMustCoverThePaymentsCardOrBankAndItsAmount() {
        assertNull(refusal("CC") { card("4111111111111111"); offerKey = "HDFC10@7001" })
        assertEquals("Offer not applicable", refusal("CC") { card("4377480000000001"); offerKey = "HDFC10@7001" })
        assertNull(refusal("NB") { bankCode = "HDFB"; offerKey = "HDFC10@7001" })
        assertEquals("Offer not applicable", refusal("NB", "400") { bankCode = "HDFB"; offerKey = "HDFC10@7001" })
    }

    @Test
    fun anEnachMandateIsPostedWithItsBeneficiaryWhoseIfscTheDataMustHold() {
        fun mandate(ifsc: String?) = refusal("NB", "0") {
            bankCode = "HDFCENCC"
            siParams = SIParams().apply {
                si_details = SIParamsDetails()
                beneficiarydetail = BeneficiaryDetails().apply {
                    beneficiaryName = "Asha Rao"; beneficiaryAccountNumber = "50100012345678"
                    beneficiaryAccountType = BeneficiaryAccountType.SAVINGS; beneficiaryIfsc = ifsc
                }
            }
        }
        assertNull(mandate("HDFC0000001"))
        assertEquals("Invalid IFSC Code", mandate("HDFC0009999"))
        assertEquals("Missing beneficiaryIfsc", mandate(null))
    }
}
