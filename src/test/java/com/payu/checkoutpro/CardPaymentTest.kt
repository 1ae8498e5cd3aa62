/*
 * Tests how the PayU checkout layer handles cards, each test building a fresh layer and
 * CheckoutMerchant through CheckoutMerchant.layer. Each test then waits with
 * CheckoutMerchant.waitFor for the asynchronous answer. BIN lookups report through a listener.
 * Payments go through updatePaymentState and end in the merchant's results list, whose single
 * entry holds the payment response as a JSON string. The retry test counts the merchant's retry
 * callbacks, and the lookup test reads the converted offers placed in the payment model.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.SdkUiInitializer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {

    /**
     * answered is kept apart from info because an unknown BIN answers with null, and info alone
     * could not tell that from no answer yet.
     */
    private class BinListener : OnCardBinInfoListener {
        var answered = false
        var info: CardBinInfo? = null
        override fun onCardBinInfo(cardBinInfo: CardBinInfo?) { info = cardBinInfo; answered = true }
        override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
        override fun onError(errorResponse: ErrorResponse?) {}
    }

    /**
     * This builds a new-card option with a fixed holder, CVV and expiry, with BIN info preset to a
     * credit card scheme.
     */
    private fun card(number: String) = CardOption().apply {
        paymentType = PaymentType.CARD
        cardNumber = number
        nameOnCard = "Asha Rao"
        cvv = "123"
        expiryMonth = "12"
        expiryYear = "2030"
        cardBinInfo = CardBinInfo(cardScheme = CardScheme.VISA, cardType = CardType.CC)
    }

    /**
     * Success and failure both land in results as a map whose "payuResponse" entry is a JSON
     * string; any other shape fails here with a ClassCastException.
     */
    private fun payuResponse(result: Any?) = JSONObject((result as Map<*, *>)["payuResponse"] as String)

    @Test
    fun cardBinInfoComesFromTheBinTableAndAnUnknownBinGivesNone() {
        val layer = CheckoutMerchant.layer(CheckoutMerchant())
        val known = BinListener()
        // 411111 is expected to give scheme, type and issuing bank, while 999999 is expected to
        // answer with no info at all.
        layer.getCardBinInfo("411111", known)
        CheckoutMerchant.waitFor { known.answered }
        assertEquals(CardScheme.VISA, known.info!!.cardScheme)
        assertEquals(CardType.CC, known.info!!.cardType)
        assertEquals("HDFC", known.info!!.issuingBank)

        val unknown = BinListener()
        layer.getCardBinInfo("999999", unknown)
        CheckoutMerchant.waitFor { unknown.answered }
        assertNull(unknown.info)
    }

    @Test
    fun aNewCardPaymentReachesThePaymentPageAndItsResultTheMerchant() {
        val merchant = CheckoutMerchant()
        // The amount 1000.00 checked below is the default that CheckoutMerchant.layer puts in the
        // payment parameters.
        CheckoutMerchant.layer(merchant).updatePaymentState(PaymentModel(card("4111111111111111")))
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }

        // single() also proves that the merchant received exactly one result.
        val answer = payuResponse(merchant.results.single())
        assertEquals("success", answer.getString("status"))
        assertEquals("1000.00", answer.getString("amount"))
        assertEquals("CC", answer.getString("mode"))
    }

    @Test
    fun aSavedCardIsPaidByItsTokenWithTheCvv() {
        val merchant = CheckoutMerchant()
        // Only the token and the CVV identify the saved card; no card number is set.
        val saved = SavedCardOption().apply {
            paymentType = PaymentType.CARD
            cardToken = "tok_hdfc_1111"
            cvv = "123"
            cardBinInfo = CardBinInfo(cardScheme = CardScheme.VISA, cardType = CardType.CC)
        }
        CheckoutMerchant.layer(merchant).updatePaymentState(PaymentModel(saved))
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }
        assertEquals("success", payuResponse(merchant.results.single()).getString("status"))
    }

    @Test
    fun aFailedPaymentOffersTheOptionsAgainAsOftenAsTheMerchantAllowsThenFails() {
        val merchant = CheckoutMerchant()
        val layer = CheckoutMerchant.layer(merchant)
        // The options are fetched first so the layer has lists to offer again on a retry; only the
        // more-options list is awaited.
        var more: ArrayList<PaymentMode>? = null
        layer.fetchPaymentOptions(object : OnFetchPaymentOptionsListener {
            override fun onQuickOptionsFetched(quickCardList: ArrayList<PaymentMode>?, userStoredCardsAvailable: Boolean) {}
            override fun onMoreOptionsFetched(moreOptionsList: ArrayList<PaymentMode>?) { more = moreOptionsList }
            override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
            override fun onError(errorResponse: ErrorResponse?) {}
        })
        CheckoutMerchant.waitFor { more != null }

        // The data file allows one retry: the first failure offers the options again.
        layer.updatePaymentState(PaymentModel(card("4111111111111112")))
        CheckoutMerchant.waitFor { merchant.retries > 0 }
        // The first failure produces one retry callback. single() below shows that this failure
        // never reached results.
        assertEquals(1, merchant.retries)
        layer.updatePaymentState(PaymentModel(card("4111111111111112")))
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }

        // The second failure is final: it reaches results with status failure and the card-number
        // message in field9.
        val answer = payuResponse(merchant.results.single())
        assertEquals("failure", answer.getString("status"))
        assertEquals("Invalid card number", answer.getString("field9"))
    }

    @Test
    fun aLookupOffersTheCardInOtherCurrenciesAtTheMerchantsRates() {
        // The merchant access key is passed in the payment's additional parameters.
        val layer = CheckoutMerchant.layer(CheckoutMerchant(), additionalParams = hashMapOf("merchantAccessKey" to "FNACCESS01"))
        // The layer is also placed in SdkUiInitializer.apiLayer for the lookup, and the field is
        // cleared again at the end of the test.
        SdkUiInitializer.apiLayer = layer
        // An additional charge of zero is set on the preset BIN info before the lookup.
        val visa = card("4111111111111111").apply { cardBinInfo!!.additionalCharge = 0.0 }
        var done = false
        layer.callLookupApi(visa, object : OnLookupApiListener {
            override fun onLookupApiCalled() { done = true }
            override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
            override fun onError(errorResponse: ErrorResponse?) {}
        })
        CheckoutMerchant.waitFor { done }

        val model = PaymentModel(visa)
        // After the lookup, a payment model for this card is put in the MCP state. It carries one
        // card option per offered currency, which is mapped here from currency to converted
        // amount.
        assertEquals(PaymentState.MCP, layer.getPaymentState(model)!!.paymentState)
        val offered = model.paymentOptionList!!.map { it as CardOption }.associate { it.convertedCurrency to it.convertedAmount }
        assertEquals(mapOf("USD" to "12.00", "EUR" to "11.00"), offered)
        SdkUiInitializer.apiLayer = null
    }
}
