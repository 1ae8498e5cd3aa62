/*
 * Robolectric tests that pay through the checkout reached from the app's Add Money. Each test
 * builds a CheckoutFromApp, drives the checkout's views and checks the toast the app shows once
 * the checkout finishes. Shared static state is reset after every test: the backend is stopped,
 * the gateway's stored cards are cleared and the applied offer is dropped, so a deleted card or an
 * applied offer does not leak into the next test. applyOffer and closeUseAnotherOfferSheet serve
 * the offer tests, and withEnachMandate swaps in an API layer with a monthly mandate and enforced
 * net banking. Within a test, rows are tapped only after they appear, and taps that come soon
 * after earlier taps go through tap to pass the one-second guard.
 */
package com.fennotro

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Payu.Gateway
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Cards, saved cards and net banking, paid from the checkout the app's Add Money opens. */
@RunWith(RobolectricTestRunner::class)
class CheckoutPaymentsTest {
    private var app: CheckoutFromApp? = null

    @After
    fun stop() {
        // Skipped when no checkout was recorded.
        app?.stop()
        // The gateway stand-in keeps deleted cards gone for the process; each test starts from its data file.
        Gateway::class.java.getDeclaredField("stored").apply { isAccessible = true }.set(null, null)
        // The applied offer lives in a static field; left set, the next test's checkout would open
        // with it.
        InternalConfig.offerInfo = null
    }

    private fun open(amount: String) = CheckoutFromApp(amount).also { app = it }

    /** The payment's result reaches the app through its listener, which shows it and the checkout closes. */
    private fun assertResult(a: CheckoutFromApp, message: String) {
        // Finishing is the sign that the result went back to the app. The toast is read only after
        // that, and only the newest toast is compared.
        a.await { a.checkout.isFinishing }
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewCardShowsItsBinInfoRefusesAPastExpiryAndPays() {
        val a = open("600")
        a.tapRow(R.id.rvOtherOptions, "card")
        a.checkout.findViewById<View>(R.id.tvAddCard).performClick()
        // The number's watcher starts a bin lookup whose answer fills the info line later, hence
        // the wait below.
        a.type(R.id.etCardNumber, "4111 1111 1111 1111")
        a.await { a.checkout.findViewById<TextView>(R.id.tvCardBinInfo).text.isNotEmpty() }
        assertEquals("HDFC · VISA · CC", a.checkout.findViewById<TextView>(R.id.tvCardBinInfo).text.toString())
        val pay = a.checkout.findViewById<View>(R.id.btnCardPay)

        a.type(R.id.etCardCvv, "123")
        // A past expiry sets the field's error at once and keeps Pay disabled, even though the
        // number and CVV are valid.
        a.type(R.id.etExpiry, "01/20")
        assertEquals("Enter a valid expiry date", a.checkout.findViewById<EditText>(R.id.etExpiry).error)
        assertFalse(pay.isEnabled)

        // Replacing only the expiry enables Pay, because the number and CVV are already valid.
        a.type(R.id.etExpiry, "12/30")
        assertTrue(pay.isEnabled)
        pay.performClick()
        assertResult(a, "Payment successful")
    }

    @Test
    fun aSavedCardPaysWithItsCvv() {
        val a = open("600")
        // Saved cards appear in the quick options list, and their rows carry the name in the bank
        // name view rather than the option name view.
        a.tapRow(R.id.rvQuickOptions, "HDFC", R.id.tvBankName)
        a.await { a.sheet()?.findViewById<View>(R.id.etCvv) != null }
        val pay = a.sheet()!!.findViewById<View>(R.id.btnPay)
        // A two-digit CVV keeps Pay disabled; the three-digit one set next is what lets the click
        // pay.
        a.sheet()!!.findViewById<EditText>(R.id.etCvv).setText("12")
        assertFalse(pay.isEnabled)
        a.sheet()!!.findViewById<EditText>(R.id.etCvv).setText("123")
        pay.performClick()
        assertResult(a, "Payment successful")
    }

    @Test
    fun aDeletedSavedCardLeavesTheListAndTheGatewayForgetsIt() {
        val a = open("600")
        a.tapRow(R.id.rvOtherOptions, "card")
        // A lambda, so each call reads the list's current child count rather than a stored one.
        val cards = { a.list(R.id.rvSavedCards)!!.childCount }
        // The starting data must hold exactly one saved card; the rest of the test relies on that.
        assertEquals(1, cards())
        a.checkout.findViewById<View>(R.id.tvManageCards).performClick()
        // More than a second of wall time passes, so the manage-mode rows accept the next tap.
        AppHarness.settle(1100)
        // In manage mode the row's right arrow removes the card; the list empties only once the
        // removal has gone through.
        a.list(R.id.rvSavedCards)!!.getChildAt(0).findViewById<View>(R.id.ivRightArrow).performClick()
        a.await { cards() == 0 }

        // A second checkout in the same process shows no quick options, which proves the gateway
        // kept the deletion and not just the list.
        val again = CheckoutFromApp("600")
        assertEquals(0, again.list(R.id.rvQuickOptions)!!.childCount)
    }

    @Test
    fun netBankingListsTheBanksMarksTheDownOneAndPays() {
        val a = open("600")
        a.tapRow(R.id.rvOtherOptions, "Net")
        // Banks load after the tap, so the row is awaited before its down marker is read.
        a.await { a.row(R.id.rvBanks, "Axis") != null }
        val down = a.row(R.id.rvBanks, "Axis")!!.findViewById<TextView>(R.id.tvBankDown)
        assertEquals(View.VISIBLE, down.visibility)
        assertEquals("Temporarily unavailable", down.text.toString())
        // The down bank's own detail area is disabled, so tapping it cannot select that bank.
        assertFalse(a.row(R.id.rvBanks, "Axis")!!.findViewById<View>(R.id.rlOptionDetail).isEnabled)

        // Tapping the detail area selects the row and reveals its proceed button, which is clicked
        // next.
        a.tapRow(R.id.rvBanks, "HDFC", clickId = R.id.rlOptionDetail)
        a.row(R.id.rvBanks, "HDFC")!!.findViewById<View>(R.id.btnProceedToPay).performClick()
        assertResult(a, "Payment successful")
    }

    @Test
    fun anInternationalCardAsksTheNameAndPaysInTheChosenCurrency() {
        val a = open("600")
        a.tapRow(R.id.rvOtherOptions, "card")
        a.checkout.findViewById<View>(R.id.tvAddCard).performClick()
        a.type(R.id.etCardNumber, "4012 8888 8888 1881")
        // The name field appears only after this number's bin answer arrives, so the fields are
        // typed after the wait.
        a.await { a.checkout.findViewById<View>(R.id.etNameOnCard).visibility == View.VISIBLE }
        a.type(R.id.etExpiry, "12/30")
        a.type(R.id.etCardCvv, "123")
        val pay = a.checkout.findViewById<View>(R.id.btnCardPay)
        // A name with a digit or symbol sets the field's error and keeps Pay disabled, although
        // the other fields are valid.
        a.type(R.id.etNameOnCard, "Asha #1")
        assertEquals("Enter the name as it is on the card", a.checkout.findViewById<EditText>(R.id.etNameOnCard).error)
        assertFalse(pay.isEnabled)
        a.type(R.id.etNameOnCard, "Asha Verma")
        assertTrue(pay.isEnabled)

        // Pay does not pay at once here: it fills the banks list with one row per currency, each
        // showing the converted amount.
        pay.performClick()
        // 600 at the merchant's rates of stubs/payu-merchant.json.
        a.await { a.row(R.id.rvBanks, "USD 7.20") != null && a.row(R.id.rvBanks, "EUR 6.60") != null }
        // The first row whose name contains EUR is chosen, and its proceed button pays.
        a.tapRow(R.id.rvBanks, "EUR", clickId = R.id.rlOptionDetail)
        a.row(R.id.rvBanks, "EUR")!!.findViewById<View>(R.id.btnProceedToPay).performClick()
        assertResult(a, "Payment successful")
    }

    /** Chooses the offer with this title in the offers sheet the header opens. */
    private fun applyOffer(a: CheckoutFromApp, title: String) {
        // The header's offer line shows only once offers have loaded, and the header is tapped
        // after it appears.
        a.await { a.checkout.findViewById<View>(R.id.tvOffer)?.visibility == View.VISIBLE }
        a.checkout.findViewById<View>(R.id.llOfferAndOrderDetails).performClick()
        // The offers sheet reuses the banks list id. The wait needs exactly two bound rows,
        // matching the two offers in the data.
        a.await { a.sheet()?.findViewById<RecyclerView>(R.id.rvBanks)?.childCount == 2 }
        val offers = a.sheet()!!.findViewById<RecyclerView>(R.id.rvBanks)
        val row = (0 until offers.childCount).map { offers.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvPaymentOptionName).text == title }
        // The row is selected before its use button is tapped. The sheet is then closed, and the
        // wait confirms the fragment is gone before the test goes on.
        row.findViewById<View>(R.id.clOtherOption).performClick()
        row.findViewById<View>(R.id.useOfferButton).performClick()
        a.sheet()!!.findViewById<View>(R.id.ivCloseIcon).performClick()
        a.await { a.sheet() == null }
    }

    /** A pay that the applied offer does not cover opens the use-another-offer sheet, not the payment; closes it. */
    private fun closeUseAnotherOfferSheet(a: CheckoutFromApp) {
        // This sheet appearing after Pay is the refusal, and the still-open checkout shows that no
        // payment was made.
        a.await { a.sheet()?.findViewById<View>(R.id.tvUseAnotherOffer) != null }
        assertFalse(a.checkout.isFinishing)
        a.sheet()!!.findViewById<View>(R.id.ivCloseIcon).performClick()
        a.await { a.sheet() == null }
    }

    @Test
    fun anAppliedOfferIsValidatedAtPayAndABankItDoesNotCoverIsRefused() {
        val a = open("600")
        // The offer is applied before a mode is chosen, so it is checked only when Pay is tapped.
        applyOffer(a, "10% off with HDFC cards")
        a.tapRow(R.id.rvOtherOptions, "Net")
        a.tapRow(R.id.rvBanks, "ICICI", clickId = R.id.rlOptionDetail)
        // A bank the offer does not cover is chosen first, and its proceed opens the refusal
        // sheet.
        a.row(R.id.rvBanks, "ICICI")!!.findViewById<View>(R.id.btnProceedToPay).performClick()
        closeUseAnotherOfferSheet(a)

        // The same bank list is still shown after the refusal sheet closes. tap is used for
        // proceed because it follows the earlier taps within a second.
        a.tapRow(R.id.rvBanks, "HDFC", clickId = R.id.rlOptionDetail)
        a.tap(a.row(R.id.rvBanks, "HDFC")!!.findViewById(R.id.btnProceedToPay))
        assertResult(a, "Payment successful")
    }

    /** The new-card form, opened with the HDFC offer applied. */
    private fun cardFormWithHdfcOffer(): CheckoutFromApp {
        val a = open("600")
        applyOffer(a, "10% off with HDFC cards")
        a.tapRow(R.id.rvOtherOptions, "card")
        a.checkout.findViewById<View>(R.id.tvAddCard).performClick()
        return a
    }

    @Test
    fun aNewCardPaysAnAppliedOfferOnlyWhenTheOfferCoversTheCard() {
        val a = cardFormWithHdfcOffer()
        val pay = a.checkout.findViewById<View>(R.id.btnCardPay)
        // The offer does not cover this first number, so the Pay below opens the refusal sheet.
        a.type(R.id.etCardNumber, "4377 4800 0000 0001")
        a.type(R.id.etExpiry, "12/30")
        a.type(R.id.etCardCvv, "123")
        a.await { pay.isEnabled }
        pay.performClick()
        closeUseAnotherOfferSheet(a)

        // Retyping only the number on the same form runs the bin lookup again; the wait is for the
        // new bank and for Pay to be enabled again.
        a.type(R.id.etCardNumber, "4111 1111 1111 1111")
        a.await { a.checkout.findViewById<TextView>(R.id.tvCardBinInfo).text.startsWith("HDFC") && pay.isEnabled }
        a.tap(pay)
        assertResult(a, "Payment successful")
        // The offer key is read back from the API layer's params after the payment, showing that
        // the applied offer went out with it.
        assertEquals("HDFC10@7001", (SdkUiInitializer.apiLayer as PayUbizApiLayer).payuBizparams.offerKey)
    }

    @Test
    fun theCardFormSaysWhetherTheOfferAppliesAndWhenTheIssuingBankIsDown() {
        // With no offer, a down bank's card shows the line and keeps Pay off; a card of a bank that is up clears both.
        val plain = open("640")
        plain.tapRow(R.id.rvOtherOptions, "card")
        plain.checkout.findViewById<View>(R.id.tvAddCard).performClick()
        val line = plain.checkout.findViewById<TextView>(R.id.tvBankDown)
        val pay = plain.checkout.findViewById<View>(R.id.btnCardPay)
        // This number's bank is marked down in the data, so the line appears even though expiry
        // and CVV are valid.
        plain.type(R.id.etCardNumber, "4000 0055 6677 8891")
        plain.type(R.id.etExpiry, "12/30")
        plain.type(R.id.etCardCvv, "123")
        plain.await { line.visibility == View.VISIBLE }
        // A short extra run, so that a late enabling of Pay would show before the check.
        AppHarness.settle(200)
        assertFalse(pay.isEnabled)
        plain.type(R.id.etCardNumber, "5123 4500 1122 3342")
        // Changing only the number clears the line and enables Pay, because expiry and CVV stay
        // filled.
        plain.await { line.visibility == View.GONE && pay.isEnabled }

        val a = cardFormWithHdfcOffer()
        val offer = a.checkout.findViewById<TextView>(R.id.tvOfferText)
        val bankDown = a.checkout.findViewById<TextView>(R.id.tvBankDown)
        a.type(R.id.etCardNumber, "4111 1111 1111 1111")
        // With the offer applied and a card it covers, the form reports the offer, and the down
        // line stays hidden.
        a.await { offer.text.toString() == "Offer applied" }
        assertEquals(View.GONE, bankDown.visibility)

        // Switching to the down bank's card flips both lines: the down line appears and the offer
        // no longer applies.
        a.type(R.id.etCardNumber, "4000 0055 6677 8891")
        a.await { bankDown.visibility == View.VISIBLE }
        assertEquals("Temporarily unavailable", bankDown.text.toString())
        assertEquals("Offer not applied", offer.text.toString())
    }

    @Test
    fun choosingAnotherOfferInTheSheetLeavesOnlyThatOneApplied() {
        val a = open("600")
        a.await { a.checkout.findViewById<View>(R.id.tvOffer)?.visibility == View.VISIBLE }
        a.checkout.findViewById<View>(R.id.llOfferAndOrderDetails).performClick()
        a.await { a.sheet()?.findViewById<RecyclerView>(R.id.rvBanks)?.childCount == 2 }
        val offers = a.sheet()!!.findViewById<RecyclerView>(R.id.rvBanks)
        // Looks rows up by exact title on every call, as the list may rebind after a tap.
        val row = { title: String -> (0 until offers.childCount).map { offers.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvPaymentOptionName).text == title } }
        // Both use buttons are tapped through tap, so the second choice is not dropped by the
        // one-second guard.
        a.tap(row("10% off with HDFC cards").findViewById(R.id.useOfferButton))
        a.tap(row("Flat Rs 25 off on UPI").findViewById(R.id.useOfferButton))
        AppHarness.settle(200)
        // Only the last chosen offer stays applied: the first row shows its use button again and
        // hides remove.
        assertEquals("UPI25@7002", InternalConfig.offerInfo?.offerKey)
        assertEquals(View.GONE, row("10% off with HDFC cards").findViewById<View>(R.id.removeOfferButton).visibility)
        assertEquals(View.VISIBLE, row("10% off with HDFC cards").findViewById<View>(R.id.useOfferButton).visibility)
        assertEquals(View.VISIBLE, row("Flat Rs 25 off on UPI").findViewById<View>(R.id.removeOfferButton).visibility)
    }

    @Test
    fun theOrderDetailsShowTheOfferPriceAndRemoveTheOffer() {
        val a = open("600")
        applyOffer(a, "10% off with HDFC cards")
        // tap waits out the guard left by the header taps that applyOffer made.
        a.tap(a.checkout.findViewById(R.id.llOrderDetails))
        a.await { a.sheet()?.findViewById<View>(R.id.tvTotalAmtValue) != null }
        val details = a.sheet()!!
        // 600 with 10% off gives a discount of 60 and a total of 540, shown with two decimals.
        assertEquals("₹540.00", details.findViewById<TextView>(R.id.tvTotalAmtValue).text.toString())
        assertEquals("₹60.00", details.findViewById<TextView>(R.id.tvOfferDiscountValue).text.toString())

        // Removing the offer clears the static offer and hides the discount line in the sheet that
        // is already open.
        details.findViewById<View>(R.id.tvremoveOffer).performClick()
        AppHarness.settle(200)
        assertEquals(null, InternalConfig.offerInfo)
        assertEquals(View.GONE, details.findViewById<View>(R.id.lvOfferDiscountView).visibility)
    }

    @Test
    fun neftRtgsPaysThroughTheBankSheet() {
        val a = open("600")
        a.tapRow(R.id.rvOtherOptions, "NEFT")
        // The sheet's pay button names the chosen mode, so waiting on its text confirms the right
        // sheet has opened.
        a.await { a.sheet()?.findViewById<TextView>(R.id.btnPayBy)?.text?.contains("NEFT") == true }
        a.tap(a.sheet()!!.findViewById(R.id.btnPayBy))
        assertResult(a, "Payment successful")
    }

    /**
     * The app asks for no mandate: the merchant's parameters here add a monthly one to the app's
     * payment and enforce the bank's eNACH code in place of the app's modes.
     */
    private val mandate = PayUSIParams.Builder().setBillingCycle(PayUBillingCycle.MONTHLY).setBillingInterval(1)
        .setBillingAmount("600.00").setPaymentStartDate("2027-01-01").setPaymentEndDate("2028-01-01").build()

    /**
     * Copies the app's payment values field by field into new params that also carry the mandate,
     * since the mandate is given to the builder. It then enforces net banking with bankCode and
     * installs a new shared layer.
     */
    private fun withEnachMandate(layer: PayUbizApiLayer, bankCode: String = "HDFCENCC") {
        val p = layer.payUPaymentParams
        val params = PayUPaymentParams.Builder().setKey(p.key).setAmount(p.amount).setTransactionId(p.transactionId)
            .setProductInfo(p.productInfo).setFirstName(p.firstName).setEmail(p.email).setPhone(p.phone)
            .setUserCredential(p.userCredential).setUserToken(p.userToken).setAdditionalParams(p.additionalParams)
            .setSurl(p.surl).setFurl(p.furl).setPayUSIParams(mandate).build()
        // An empty bankCode leaves net banking enforced with no bank, so the checkout opens on the
        // bank list instead of one bank's screen.
        layer.payUCheckoutProConfig.enforcePaymentList = arrayListOf(hashMapOf("payment_type" to "NB", "enforce_ibiboCode" to bankCode))
        // Replaces the library's shared API layer. CheckoutFromApp calls this hook before the
        // checkout is built, so this layer is the one the checkout uses.
        SdkUiInitializer.apiLayer = PayUbizApiLayer(layer.context, params, layer.payUCheckoutProConfig)
    }

    @Test
    fun anEnachMandateTakesTheBeneficiaryOnceItsIfscIsFoundAndRefusesAnUnknownIfsc() {
        // firstScreen is the IFSC field because a single enforced code opens its beneficiary
        // screen instead of the options list.
        val a = CheckoutFromApp("600", merchant = ::withEnachMandate, firstScreen = R.id.etIfscCode).also { app = it }
        a.type(R.id.etAccountHolderName, "Asha Rao")
        a.type(R.id.etAccountNumber, "50100012345678")
        val branch = { a.checkout.findViewById<TextView>(R.id.tvIfscDetails).text.toString() }
        val proceed = a.checkout.findViewById<View>(R.id.btnBeneficiaryProceed)

        // An unknown code fills the error line after the lookup answers and keeps Proceed
        // disabled.
        a.type(R.id.etIfscCode, "HDFC0009999")
        a.await { a.checkout.findViewById<TextView>(R.id.tvBeneficiaryError).text.isNotEmpty() }
        assertEquals("Invalid IFSC Code", a.checkout.findViewById<TextView>(R.id.tvBeneficiaryError).text.toString())
        assertFalse(proceed.isEnabled)

        a.type(R.id.etIfscCode, "SBIN0000691")
        // Each found code fills the branch line, and a second found code replaces the first one's
        // branch.
        a.await { branch() == "New Delhi Main, New Delhi" }
        a.type(R.id.etIfscCode, "HDFC0000001")
        a.await { branch() == "Fort, Mumbai" }
        assertTrue(proceed.isEnabled)
        // A found code replaced in one edit by an unknown one is checked again before Proceed.
        a.type(R.id.etIfscCode, "HDFC0009999")
        // Proceed turns off as soon as the field changes, before the lookup for the new code
        // answers.
        assertFalse(proceed.isEnabled)
        a.await { a.checkout.findViewById<TextView>(R.id.tvBeneficiaryError).text.isNotEmpty() }
        assertFalse(proceed.isEnabled)
        a.type(R.id.etIfscCode, "HDFC0000001")
        a.await { proceed.isEnabled }
        proceed.performClick()
        assertResult(a, "Payment successful")
        // The mandate passed to the builder is the object that receives the beneficiary, so it is
        // read back here after paying.
        val beneficiary = mandate.beneficiaryDetail!!
        assertEquals("Asha Rao 50100012345678 HDFC0000001",
            "${beneficiary.beneficiaryName} ${beneficiary.beneficiaryAccountNumber} ${beneficiary.beneficiaryIfsc}")
    }

    /** With a mandate and net banking enforced without a bank, the list pays for a bank when it is tapped, not before. */
    @Test
    fun aMandateBankLeftAloneBySearchPaysOnlyWhenTapped() {
        val a = CheckoutFromApp("600", merchant = { withEnachMandate(it, "") }, firstScreen = R.id.rvBanks).also { app = it }
        // Passing false to submit filters the list without submitting the query.
        a.checkout.findViewById<SearchView>(R.id.svBanks).setQuery("HDFC", false)
        a.await { a.list(R.id.rvBanks)?.childCount == 1 }
        // Lets the filtered list settle before its single row is read.
        AppHarness.settle(1000)
        assertEquals("HDFC Bank", a.row(R.id.rvBanks, "HDFC")?.findViewById<TextView>(R.id.tvPaymentOptionName)?.text?.toString())
        a.tapRow(R.id.rvBanks, "HDFC", clickId = R.id.rlOptionDetail)
        // The list leaving the screen shows that the tap started the payment; before the tap, the
        // bank stayed listed.
        a.await { a.list(R.id.rvBanks) == null }
    }

    @Test
    fun aWalletTheMerchantPlacesFirstIsPaidThroughTheBankSheet() {
        // The merchant's order of modes applies only without enforced modes: it takes the app's out.
        val a = CheckoutFromApp("600", merchant = {
            it.payUCheckoutProConfig.enforcePaymentList!!.clear()
            it.payUCheckoutProConfig.paymentModesOrder = arrayListOf(PaymentMode(PaymentType.WALLET, "PAYTM"))
        }).also { app = it }
        // The wallet named in the merchant's order heads the options list.
        assertEquals("Paytm", a.list(R.id.rvOtherOptions)!!.getChildAt(0).findViewById<TextView>(R.id.tvPaymentOptionName).text.toString())
        a.tapRow(R.id.rvOtherOptions, "Paytm")
        // Waits until the sheet's button names the wallet, so the tap below pays through that
        // sheet.
        a.await { a.sheet()?.findViewById<TextView>(R.id.btnPayBy)?.text?.contains("Paytm") == true }
        a.tap(a.sheet()!!.findViewById(R.id.btnPayBy))
        assertResult(a, "Payment successful")
    }
}
