/*
 * Tests the other services of the PayU checkout layer one by one, each on a fresh layer from
 * CheckoutMerchant.layer. They cover IFSC lookup, eligibility checks for UPI ids, wallets and EMI
 * tenures, UPI and net banking payments, and EMI plans. They also cover offers, the saved-options
 * vault, stored balances, ads, merchant configuration and deletion of a saved card. Every call
 * answers through a listener whose callback stores the value in a local variable, and
 * CheckoutMerchant.waitFor polls until that variable is set. Several tests fetch the payment
 * options through fetched() before calling the service under test.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ApiResponse
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.IFSCDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.ui.model.models.QuickOptionsModel
import org.junit.Assert.assertEquals
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutServicesTest {

    /**
     * Records both option lists and any error. fetched() waits for the more-options list only, so
     * a caller that needs the quick list's contents waits further itself, as the balances test
     * does.
     */
    private open class Options : OnFetchPaymentOptionsListener {
        var quick: ArrayList<PaymentMode>? = null
        var more: ArrayList<PaymentMode>? = null
        var error: ErrorResponse? = null
        override fun onQuickOptionsFetched(quickCardList: ArrayList<PaymentMode>?, userStoredCardsAvailable: Boolean) { quick = quickCardList }
        override fun onMoreOptionsFetched(moreOptionsList: ArrayList<PaymentMode>?) { more = moreOptionsList }
        override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
        override fun onError(errorResponse: ErrorResponse?) { error = errorResponse }
    }

    private fun fetched(layer: PayUbizApiLayer): Options {
        val options = Options()
        layer.fetchPaymentOptions(options)
        CheckoutMerchant.waitFor { options.more != null }
        return options
    }

    /**
     * Blocks until verifyEligibilityAPI answers. The same ApiResponse carries a status and
     * messages for UPI ids and wallets, and a list of tenures for EMI.
     */
    private fun eligibility(layer: PayUbizApiLayer, option: PaymentOption): ApiResponse {
        var answer: ApiResponse? = null
        layer.verifyEligibilityAPI(option, object : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) { answer = apiResponse }
        })
        CheckoutMerchant.waitFor { answer != null }
        return answer!!
    }

    @Test
    fun ifscLookupAnswersFromTheIfscTable() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        var details: IFSCDetails? = null
        var error: ErrorResponse? = null
        val listener = object : OnIFSCDetailsListener {
            override fun onIFSCDetailsReceived(ifscDetails: IFSCDetails?) { details = ifscDetails }
            override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
            override fun onError(errorResponse: ErrorResponse?) { error = errorResponse }
        }
        // Both lookups share one listener, so the second wait keys on error, which is set only by
        // onError.
        layer.fetchIFSCDetails("HDFC0000001", listener)
        CheckoutMerchant.waitFor { details != null }
        assertEquals("HDFC Bank", details!!.bank)
        assertEquals("Fort", details!!.branch)

        layer.fetchIFSCDetails("XXXX0000000", listener)
        CheckoutMerchant.waitFor { error != null }
        assertEquals("Invalid IFSC Code", error!!.errorMessage)
    }

    @Test
    fun upiIdsAreCheckedAgainstTheKnownVpas() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        // A known UPI id comes back valid, with the holder's name in successMessage; an unknown
        // one gives status false and "Invalid VPA".
        val known = eligibility(layer, UPIOption().apply { paymentType = PaymentType.UPI; vpa = "asha@okhdfcbank" })
        assertEquals(true, known.status)
        assertEquals("Asha Rao", known.successMessage)
        val unknown = eligibility(layer, UPIOption().apply { paymentType = PaymentType.UPI; vpa = "nobody@ybl" })
        assertEquals(false, unknown.status)
        assertEquals("Invalid VPA", unknown.errorMessage)
    }

    @Test
    fun olaMoneyIsOfferedOnlyToItsUsers() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        // The wallet is chosen by the bankCode and pg entries of otherParams; only the phone
        // number differs between the two checks.
        fun wallet(phone: String) = WalletOption().apply {
            paymentType = PaymentType.WALLET
            phoneNumber = phone
            otherParams = hashMapOf<String, Any>("bankCode" to "OLAM", "pg" to "CASH")
        }
        assertEquals(true, eligibility(layer, wallet("9876543210")).status)
        assertEquals(false, eligibility(layer, wallet("9000000000")).status)
    }

    @Test
    fun upiCollectPaymentIsPostedWithTheCustomersUpiId() {
        val merchant = CheckoutMerchant()
        val upi = UPIOption().apply {
            paymentType = PaymentType.UPI
            vpa = "asha@okhdfcbank"
            // bankCode and pg are both "upi", and the response reports mode UPI.
            otherParams = hashMapOf<String, Any>("bankCode" to "upi", "pg" to "upi")
        }
        CheckoutMerchant.layer(merchant).updatePaymentState(PaymentModel(upi))
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }
        val answer = JSONObject((merchant.results.single() as Map<*, *>)["payuResponse"] as String)
        assertEquals("success", answer.getString("status"))
        assertEquals("UPI", answer.getString("mode"))
    }

    @Test
    fun emiPlansCarryTheirBinsAndDebitCardEmiNeedsAnEligibleMobile() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        fetched(layer)
        var emi: ArrayList<PaymentOption>? = null
        layer.emiDetails(object : OnEmiDetailsListener {
            override fun emiDetailsReceived(emiList: ArrayList<PaymentOption>?) { emi = emiList }
            override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
            override fun onError(errorResponse: ErrorResponse?) {}
        })
        CheckoutMerchant.waitFor { emi != null }
        // The EMI list is nested three deep: groups, then the banks in each group's optionList,
        // then the tenures in each bank's optionList.
        val hdfc = emi!!.flatMap { it.optionList.orEmpty() }.map { it as EMIOption }.first { it.bankShortName == "HDFC" }
        // 1000 at 13 % over 3 months: the instalment is computed from the amount.
        val threeMonths = hdfc.optionList!!.map { it as EMIOption }.first { it.months == 3 }
        assertEquals(listOf("411111", "512345"), threeMonths.supportedBins)
        assertEquals(340.58, threeMonths.emiValue, 0.01)

        // The EMI screen checks the first tenure of the chosen debit card bank with the customer's mobile.
        val tenure = (emi!!.first { (it as EMIOption).bankShortName == "dc" }.optionList!!.first() as EMIOption).optionList!!.first() as EMIOption
        // The tenure object itself carries the mobile number and is checked once per number. The
        // answer lists 2 tenures, all eligible for the first number and none for the second.
        tenure.phoneNumber = "9876543210"
        val eligible = eligibility(layer, tenure).paymentOptionList!!
        assertEquals(2, eligible.size)
        assertTrue(eligible.all { (it as EMIOption).isEligible })
        tenure.phoneNumber = "9000000000"
        assertFalse(eligibility(layer, tenure).paymentOptionList!!.any { (it as EMIOption).isEligible })
    }

    @Test
    fun offersAreListedAndValidatedForThePaymentCode() {
        // This layer carries a user token, unlike the layers in the other tests.
        val layer = CheckoutMerchant.layer(CheckoutMerchant(), userToken = "ut_9876543210")
        var listed = false
        layer.fetchOfferDetails(object : OnFetchOffersDetailsListener {
            override fun onFetchOffersDetailsResponse() { listed = true }
        })
        CheckoutMerchant.waitFor { listed }
        // The fetched offers are read from InternalConfig.payuOfferArrayList, which is
        // process-wide state. The listener only signals that they arrived.
        val offers = InternalConfig.payuOfferArrayList!!
        assertEquals(listOf("HDFC10@7001", "UPI25@7002"), offers.map { it.offerKey })

        // Putting the first offer in InternalConfig.offerInfo decides which offer the validations
        // below check.
        InternalConfig.offerInfo = offers[0]
        var info: ValidateOfferInfo? = null
        val listener = object : OnValidateOfferListener {
            override fun onValidateOfferResponse(offerDetails: ValidateOfferInfo?) { info = offerDetails }
        }
        // A credit card payment with the matching bank code validates with a discount of 100.0,
        // while net banking with another bank code is not valid.
        layer.validateOfferDetails("creditcard", "4111111111111111", "HDFC", "", listener)
        CheckoutMerchant.waitFor { info != null }
        assertEquals(true, info!!.isValid)
        assertEquals(100.0, info!!.validateofferDiscount!!.discount!!, 0.001)

        // The reset lets the second wait see the new answer rather than the earlier one.
        info = null
        layer.validateOfferDetails("netbanking", "", "ICIB", "", listener)
        CheckoutMerchant.waitFor { info != null }
        assertEquals(false, info!!.isValid)
    }

    @Test
    fun savedOptionsVaultSendsAndVerifiesTheOtpThenListsTheUsersOptions() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        fetched(layer)
        var success: Any? = null
        var error: ErrorResponse? = null
        val listener = object : OnGVQuickPayListener {
            override fun onSuccess(jsonObject: Any?) { success = jsonObject }
            override fun onError(errorResponse: ErrorResponse?) { error = errorResponse }
        }
        // The vault flow runs in order. SEND_OTP returns a uuid, and VERIFY_OTP with that uuid and
        // the right code returns a user token. GLOBAL_VAULT_LIST with the token then returns the
        // saved options.
        layer.fetchQuickPay(GlobalVaultAPIsCommand.SEND_OTP, hashMapOf("mobileNumber" to "9876543210"), listener)
        CheckoutMerchant.waitFor { success != null }
        val uuid = success as String

        layer.fetchQuickPay(GlobalVaultAPIsCommand.VERIFY_OTP, hashMapOf("mobileNumber" to "9876543210", "uuid" to uuid, "otp" to "000000"), listener)
        // A wrong code answers through onError with code 106, and success is left unset.
        CheckoutMerchant.waitFor { error != null }
        assertEquals(106, error!!.errorCode)

        // success is reset before each call so the wait sees that call's answer, not the previous
        // one.
        success = null
        layer.fetchQuickPay(GlobalVaultAPIsCommand.VERIFY_OTP, hashMapOf("mobileNumber" to "9876543210", "uuid" to uuid, "otp" to "123456"), listener)
        CheckoutMerchant.waitFor { success != null }
        val token = success as String

        success = null
        layer.fetchQuickPay(GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST, hashMapOf("mobileNumber" to "9876543210", "userToken" to token), listener)
        CheckoutMerchant.waitFor { success != null }
        val saved = (success as QuickOptionsModel).quickOptionsList!!
        // The saved options come back in this order: net banking, card, UPI.
        assertEquals(listOf(PaymentType.NB, PaymentType.CARD, PaymentType.UPI), saved.map { it.type })
        // A recommended pay-later option this merchant does not offer is left out.
        assertEquals(listOf("HDFC Bank"), (success as QuickOptionsModel).recommendedOptionsList!!.map { it.name })
    }

    @Test
    fun adsAndStoredBalancesFollowTheCheckoutDetails() {
        // The two additional parameters go with the payment whose two stored-balance options this
        // test reads.
        val layer = CheckoutMerchant.layer(CheckoutMerchant(), additionalParams = hashMapOf("SodexoSourceId" to "SDX1001", "walletUrn" to "URN-1"))
        val options = fetched(layer)
        // Maps each quick option whose first detail is a SodexoCardOption to its balance, keyed by
        // payment type.
        fun balances() = options.quick.orEmpty().mapNotNull { (it.optionDetail?.firstOrNull() as? SodexoCardOption)?.let { o -> it.type to o.balance } }.toMap()
        // The quick list can arrive before its balances, so the wait goes on while there are fewer
        // than two balances or any of them still reads "-1".
        CheckoutMerchant.waitFor { balances().size == 2 && "-1" !in balances().values }
        assertEquals(mapOf(PaymentType.SODEXO to "850.00", PaymentType.CLOSED_LOOP_WALLET to "1250.50"), balances())

        var ad: AdsInformation? = null
        layer.fetchAdsInformation(object : OnFetchAdsInformationListener {
            override fun onAdsDetailsReceived(adsInformation: AdsInformation?) { ad = adsInformation }
            override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
            override fun onError(errorResponse: ErrorResponse?) {}
        })
        CheckoutMerchant.waitFor { ad != null }
        assertEquals("mobile_footer", ad!!.source)
    }

    @Test
    fun fetchConfigAppliesTheMerchantsSettings() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        layer.fetchConfig()
        // fetchConfig takes no listener, so the test polls the layer's config until the expected
        // name appears, then checks the colour as well.
        CheckoutMerchant.waitFor { layer.payUCheckoutProConfig.merchantName == "Fennotro" }
        assertEquals("Fennotro", layer.payUCheckoutProConfig.merchantName)
        assertEquals("#1565C0", layer.payUCheckoutProConfig.primaryColor)
    }

    @Test
    fun aSavedCardIsDeletedOnce() {
        // This phone number is expected to have exactly one saved card, and single() fails
        // otherwise.
        val layer = CheckoutMerchant.layer(CheckoutMerchant(), phone = "9000000001")
        // Every call fetches the options afresh, so after the deletion the list reflects the
        // backend's current state.
        fun savedCards() = fetched(layer).quick.orEmpty().flatMap { it.optionDetail.orEmpty() }.filterIsInstance<SavedCardOption>()
        val card = savedCards().single()
        var deleted = false
        var error: ErrorResponse? = null
        val listener = object : OnDeleteSavedOptionListener {
            override fun onDeletedSuccessfully() { deleted = true }
            override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
            override fun onError(errorResponse: ErrorResponse?) { error = errorResponse }
        }
        layer.deleteSavedOption(card, listener)
        CheckoutMerchant.waitFor { deleted }
        assertTrue(savedCards().isEmpty())
        // Deleting the same card a second time reaches onError with "Card not found" instead of
        // onDeletedSuccessfully.
        layer.deleteSavedOption(card, listener)
        CheckoutMerchant.waitFor { error != null }
        assertEquals("Card not found", error!!.errorMessage)
    }

    @Test
    fun netBankingPaymentIsPostedWithTheChosenBank() {
        val merchant = CheckoutMerchant()
        // The bank is named by bankCode in otherParams and comes back in the response's bankcode
        // field.
        val bank = PaymentOption(paymentType = PaymentType.NB).apply { otherParams = hashMapOf<String, Any>("bankCode" to "HDFB", "pg" to "NB") }
        CheckoutMerchant.layer(merchant).updatePaymentState(PaymentModel(bank))
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }
        val answer = JSONObject((merchant.results.single() as Map<*, *>)["payuResponse"] as String)
        assertEquals("success", answer.getString("status"))
        assertEquals("HDFB", answer.getString("bankcode"))
    }
}
