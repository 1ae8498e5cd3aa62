/*
 * Checks that the API layer reports the payment options the merchant data in
 * stubs/payu-merchant.json enables, and that a hash signed with the wrong salt ends in an error
 * instead of options. Each test builds a layer with CheckoutMerchant.layer, starts
 * fetchPaymentOptions with a listener that records what it is given, then blocks in
 * CheckoutMerchant.waitFor until the more-options list or an error arrives, because the fetch
 * answers asynchronously.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PayUbizApiLayerTest {

    /**
     * Keeps the last value each callback delivered. A null field means that callback has not fired
     * yet, which is what the wait conditions test.
     */
    private class OptionsListener : OnFetchPaymentOptionsListener {
        var quick: ArrayList<PaymentMode>? = null
        var more: ArrayList<PaymentMode>? = null
        var error: ErrorResponse? = null
        override fun onQuickOptionsFetched(quickCardList: ArrayList<PaymentMode>?, userStoredCardsAvailable: Boolean) { quick = quickCardList }
        override fun onMoreOptionsFetched(moreOptionsList: ArrayList<PaymentMode>?) { more = moreOptionsList }
        override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
        override fun onError(errorResponse: ErrorResponse?) { error = errorResponse }
    }

    private val data = JSONObject(File("stubs/payu-merchant.json").readText())

    /**
     * Returns the bankCode of every entry in the named array of the merchant data, in array order.
     * The array is looked up again for each index.
     */
    private fun codes(list: String) = (0 until data.getJSONArray(list).length()).map { data.getJSONArray(list).getJSONObject(it).getString("bankCode") }

    @Test
    fun fetchPaymentOptionsGivesTheModesTheMerchantDataEnables() {
        val merchant = CheckoutMerchant()
        val listener = OptionsListener()
        CheckoutMerchant.layer(merchant).fetchPaymentOptions(listener)
        // Waiting on the error as well lets a failed fetch end the wait; the test then fails at
        // the !! below instead of waiting on.
        CheckoutMerchant.waitFor { listener.more != null || listener.error != null }

        // With a duplicate type the later mode wins, so the set comparison proves only which types
        // appear, not how often.
        val modes = listener.more!!.associateBy { it.type }
        assertEquals(setOf(PaymentType.CARD, PaymentType.NB, PaymentType.UPI, PaymentType.WALLET, PaymentType.EMI,
            PaymentType.NEFTRTGS, PaymentType.BNPL, PaymentType.L1_OPTION), modes.keys)
        val banks = modes[PaymentType.NB]!!.optionDetail!!
        // Compared as sets, so neither the order of the banks nor repeats are checked, only that
        // both sides hold the same codes.
        assertEquals(codes("netBanks").toSet(), banks.map { (it.otherParams as Map<*, *>)["bankCode"] }.toSet())
        // single also fails if the code appears on more than one bank, not just when it is
        // missing.
        assertTrue(banks.single { (it.otherParams as Map<*, *>)["bankCode"] == "AXIB" }.isBankDown)
        // The saved card of this user comes back as a quick option.
        val saved = listener.quick!!.flatMap { it.optionDetail.orEmpty() }.filterIsInstance<SavedCardOption>()
        assertEquals(listOf("tok_hdfc_1111"), saved.map { it.cardToken })
        // A successful fetch must leave nothing in the merchant's error list.
        assertTrue(merchant.errors.isEmpty())
    }

    @Test
    fun aHashMadeWithTheWrongSaltIsRefused() {
        val listener = OptionsListener()
        // Only the salt differs from the first test, so the refusal comes from the hash alone.
        CheckoutMerchant.layer(CheckoutMerchant(salt = "not-the-salt")).fetchPaymentOptions(listener)
        CheckoutMerchant.waitFor { listener.more != null || listener.error != null }

        assertEquals("Invalid Hash", listener.error!!.errorMessage)
        // On a refused hash the more-options callback must not have fired at all.
        assertEquals(null, listener.more)
    }
}
