/*
 * Runs the checkout that CheckoutFromApp opens, covering wallets, UPI, ads, card and cardless EMI,
 * pay later, closed-loop wallets, a meal card and the saved-options vault. CheckoutFromApp returns
 * the CheckoutActivity and can take a merchant lambda that changes the layer, or a backend lambda
 * that changes the backend's JSON, before the checkout opens. Tests tap rows, type into fields and
 * either wait a fixed time with AppHarness.settle or poll a condition with AppHarness.await. Paid
 * flows end on the success toast the app shows. Every test must store its harness in app so that
 * stop can reset the shared layer and stop it afterwards.
 */
package com.payu.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fennotro.CheckoutFromApp
import com.fennotro.AppHarness
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Payu.Gateway
import com.payu.india.Tasks.V2ApiTask
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Wallets, UPI and ads in the checkout the app opens from Add Money → payment gateway. */
@RunWith(RobolectricTestRunner::class)
class CheckoutFromAppTest {
    /**
     * Assigned by every way of opening a checkout here; stop reads it after each test.
     */
    private lateinit var app: CheckoutFromApp

    @After fun stop() {
        // As the checkout's onDestroy does: the next checkout starts without this one's modes.
        SdkUiInitializer.apiLayer?.reset()
        app.stop()
    }

    /**
     * also stores the harness in app before its checkout is returned.
     */
    private fun open(amount: String): CheckoutActivity = CheckoutFromApp(amount).also { app = it }.checkout

    /** The app's gateway flags never enforce EMI or BNPL; the merchant adds them to what the app enforces. */
    private fun openWithEmiAndBnpl(amount: String): CheckoutActivity = CheckoutFromApp(amount, merchant = { layer ->
        layer.config.enforcePaymentList!!.add(hashMapOf("payment_type" to "EMI"))
        layer.config.enforcePaymentList!!.add(hashMapOf("payment_type" to "BNPL"))
    }).also { app = it }.checkout

    private fun sheet(checkout: CheckoutActivity): View? =
        (checkout.supportFragmentManager.findFragmentByTag("bottomSheetFragment") as? RoundedCornerBottomSheet)?.view

    /**
     * Only rows attached to the RecyclerView are read, in layout order; a null list gives no
     * names.
     */
    private fun names(list: RecyclerView?): List<String> =
        (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it).findViewById<TextView>(R.id.tvPaymentOptionName).text.toString() }

    /** Taps the payment mode whose name holds [name]. */
    private fun choose(checkout: CheckoutActivity, name: String) {
        val options = checkout.findViewById<RecyclerView>(R.id.rvOtherOptions)
        // Matches the first name that contains the text, ignoring case. With no match, the index
        // is -1 and getChildAt gives null, so the click line fails.
        val row = names(options).indexOfFirst { it.contains(name, true) }
        // Rows ignore a tap within a second of the last one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        options.getChildAt(row).findViewById<View>(R.id.clOtherOption).performClick()
        // Gives the screen the tap opens half a second to show.
        AppHarness.settle(500)
    }

    /** Opens the row of the bank or EMI list named [name]. */
    private fun openBank(checkout: CheckoutActivity, name: String) {
        val banks = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        // Unlike choose, this needs an exact name match.
        banks.getChildAt(names(banks).indexOf(name)).findViewById<View>(R.id.rlOptionDetail).performClick()
        AppHarness.settle(1000)
    }

    /** The payment's success reaches the app, which says so. */
    private fun assertPaid(checkout: CheckoutActivity) {
        // Waits for any toast, then requires its text to be the app's payment_successful string.
        assertTrue(AppHarness.await { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(checkout.getString(com.fennotro.R.string.payment_successful), ShadowToast.getTextOfLatestToast())
    }

    private fun typed(field: EditText, text: String) {
        field.setText(text)
        // Every change of text is followed by 1.5 s, so work started by the new text can finish
        // before the next check.
        AppHarness.settle(1500)
    }

    /** A number the row's option does not take shows [refusal] and keeps Proceed off; 9876543210 pays. */
    private fun refusesThenPays(checkout: CheckoutActivity, row: () -> View, refusal: String) {
        typed(row().findViewById(R.id.etPhone), "9000000000")
        assertEquals(View.VISIBLE, row().findViewById<View>(R.id.tvErrorPhone).visibility)
        assertEquals(refusal, row().findViewById<TextView>(R.id.tvErrorPhone).text.toString())
        assertFalse(row().findViewById<View>(R.id.btnProceedToPay).isEnabled)
        typed(row().findViewById(R.id.etPhone), "9876543210")
        assertTrue(row().findViewById<View>(R.id.btnProceedToPay).isEnabled)
        row().findViewById<View>(R.id.btnProceedToPay).performClick()

        assertPaid(checkout)
    }

    @Test
    fun walletNumberIsCheckedForEligibilityThenPaid() {
        val checkout = open("500")
        choose(checkout, "Wallets")
        // The wallets mode opens a list titled "All wallets".
        assertEquals("All wallets", checkout.findViewById<TextView>(R.id.tvBanksTitle).text.toString())
        val banks = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        // The row is looked up again after each step: a change rebinds it in another holder.
        val row = { banks.getChildAt(names(banks).indexOf("OlaMoney")) }
        // Opening the row's detail shows its phone field and Proceed button.
        row().findViewById<View>(R.id.rlOptionDetail).performClick()
        AppHarness.settle(1000)

        refusesThenPays(checkout, row, "No Ola Money account found with this number")
    }

    @Test
    fun upiIdIsVerifiedThenPaidAndAnUnknownOrMalformedOneRefused() {
        val checkout = open("500")
        // No UPI app on the device: the row offers the UPI ID alone, which opens its form directly.
        val upi = checkout.findViewById<RecyclerView>(R.id.rvOtherOptions).getChildAt(names(checkout.findViewById(R.id.rvOtherOptions)).indexOf("UPI"))
        // With no UPI app installed, the row's detail reads just "UPI ID".
        assertEquals("UPI ID", upi.findViewById<TextView>(R.id.tvPaymentOptionDetails).text.toString())
        choose(checkout, "UPI")
        val input = checkout.findViewById<EditText>(R.id.etWalletInput)
        val message = checkout.findViewById<TextView>(R.id.tvWalletError)
        val proceed = checkout.findViewById<View>(R.id.btnWalletProceed)

        // A well-formed but unknown ID is refused with "Invalid VPA", while a malformed one gets
        // the payu_invalid_vpa string instead. Only a known, well-formed ID turns on Proceed.
        typed(input, "nobody@okhdfcbank")
        assertEquals("Invalid VPA", message.text.toString())
        assertFalse(proceed.isEnabled)
        typed(input, "asha@@okhdfcbank")
        assertEquals(checkout.getString(R.string.payu_invalid_vpa), message.text.toString())
        assertFalse(proceed.isEnabled)
        typed(input, "asha@okhdfcbank")
        assertTrue(proceed.isEnabled)
        proceed.performClick()

        assertPaid(checkout)
    }

    @Test
    fun adBannerShowsTheAdAndRecordsTheImpressionThenThePaymentId() {
        // Cleared first so that events 0 and 1 belong to this test.
        V2ApiTask.events.clear()
        val checkout = open("500")
        val banner = checkout.findViewById<ImageView>(R.id.tv_ads_banner)
        // Waits for the banner's bitmap and the first event together, since either may come first.
        assertTrue(AppHarness.await { AppHarness.hasBitmap(banner) && V2ApiTask.events.isNotEmpty() })
        // The first recorded event is the "click" event.
        assertEquals("click", JSONObject(V2ApiTask.events[0]).getString("event"))

        choose(checkout, "Wallets")
        val banks = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        // The first tap opens the row; the row is found again by name before Proceed is pressed.
        banks.getChildAt(names(banks).indexOf("Paytm")).findViewById<View>(R.id.rlOptionDetail).performClick()
        AppHarness.settle(1000)
        banks.getChildAt(names(banks).indexOf("Paytm")).findViewById<View>(R.id.btnProceedToPay).performClick()
        assertTrue(AppHarness.await { V2ApiTask.events.size > 1 })
        val sent = JSONObject(V2ApiTask.events[1])
        // The payment event repeats the first event's requestId, names the mobile_footer source
        // and carries a 12-character payuId.
        assertEquals(JSONObject(V2ApiTask.events[0]).getString("requestId"), sent.getString("requestId"))
        assertEquals("mobile_footer", sent.getString("source"))
        assertEquals(12, sent.getString("payuId").length)
    }

    @Test
    fun cardEmiListsBanksAndTenuresFromTheAmountThenPays() {
        val checkout = openWithEmiAndBnpl("5000")
        choose(checkout, "EMI")
        val banks = { checkout.findViewById<RecyclerView>(R.id.rvBanks) }
        openBank(checkout, "Credit Card")
        // Two credit-card EMI banks in this order, the first at a 13.0% rate.
        assertEquals(listOf("HDFC Bank", "ICICI Bank"), names(banks()))
        assertEquals("13.0% interest", banks().getChildAt(0).findViewById<TextView>(R.id.tvPaymentOptionDetails).text.toString())
        banks().getChildAt(0).findViewById<View>(R.id.rlOptionDetail).performClick()
        AppHarness.settle(1000)

        val tenures = checkout.findViewById<RecyclerView>(R.id.rvEmiTenures)
        // 5000 at 13 % a year over 3 months: 5000 r (1 + r)^3 / ((1 + r)^3 - 1) with r = 13 / 1200.
        assertEquals("₹1,702.91 x 3 months", tenures.getChildAt(0).findViewById<TextView>(R.id.tvPayEmiAmount).text.toString())
        // With r = 13 / 1200, (1 + r)^3 is about 1.0328534, so the monthly EMI is about
        // 1,702.9075, shown as 1,702.91. The total, 5,108.72, equals three times that unrounded
        // figure, 5,108.7225, rather than three times the shown 1,702.91.
        assertEquals("Pay ₹5,108.72", tenures.getChildAt(0).findViewById<TextView>(R.id.tvTotalAmount).text.toString())
        typed(checkout.findViewById(R.id.etCardNumber), "4111111111111111")
        // The tenure chosen first shows its circle unselected once another is chosen.
        val circle = { row: Int -> shadowOf(tenures.getChildAt(row).findViewById<ImageView>(R.id.ivEmiCircle).drawable).createdFromResId }
        // Taps the second tenure first, then the first, so the second must go back to unselected.
        tenures.getChildAt(1).performClick()
        tenures.getChildAt(0).performClick()
        AppHarness.settle(200)
        assertEquals(R.drawable.payu_circle_unselected, circle(1))
        assertEquals(R.drawable.payu_circle_selected, circle(0))
        typed(checkout.findViewById(R.id.etExpiry), "12/30")
        typed(checkout.findViewById(R.id.etCardCvv), "123")
        checkout.findViewById<View>(R.id.btnCardPay).performClick()

        assertPaid(checkout)
    }

    @Test
    fun emiBankBelowItsMinimumAmountSaysSoAndCannotBeChosen() {
        val checkout = openWithEmiAndBnpl("500")
        choose(checkout, "EMI")
        val banks = { checkout.findViewById<RecyclerView>(R.id.rvBanks) }
        openBank(checkout, "Credit Card")
        val hdfc = banks().getChildAt(names(banks()).indexOf("HDFC Bank"))
        // At 500 the bank is below its minimum: the note shows ₹2,000 and its row can't be opened.
        assertEquals(View.VISIBLE, hdfc.findViewById<View>(R.id.tvBankDown).visibility)
        assertTrue(hdfc.findViewById<TextView>(R.id.tvBankDown).text.contains("₹2,000"))
        assertFalse(hdfc.findViewById<View>(R.id.rlOptionDetail).isEnabled)
    }

    /** The closed-loop wallet's row once its balance has been fetched for a payment of [amount]. */
    private fun fetchedWallet(amount: String): View {
        // The merchant lambda puts a walletUrn into the payment's additional parameters before the
        // checkout opens.
        val checkout = CheckoutFromApp(amount, merchant = { it.payUPaymentParams.additionalParams!!["walletUrn"] = "URN-1" })
            .also { app = it }.checkout
        val wallets = checkout.findViewById<RecyclerView>(R.id.rvClosedLoopWallets)
        assertTrue(AppHarness.await { wallets.childCount > 0 })
        assertEquals("Fenno Wallet", wallets.getChildAt(0).findViewById<TextView>(R.id.tvWalletName).text.toString())
        AppHarness.settle(1100) // taps count within a second of real time
        wallets.getChildAt(0).findViewById<View>(R.id.llQuickOptions).performClick()
        // The tap starts the balance fetch; the row must then show 1250.50.
        assertTrue(AppHarness.await { wallets.getChildAt(0).findViewById<TextView>(R.id.tvWalletBalance).text.toString() == "1250.50" })
        return wallets.getChildAt(0)
    }

    @Test
    fun closedLoopWalletShowsItsBalanceAndPays() {
        val wallet = fetchedWallet("500")
        // A balance of 1250.50 covers 500, so no low-balance note is shown.
        assertEquals(View.GONE, wallet.findViewById<View>(R.id.tvLowBalance).visibility)
        AppHarness.settle(1100) // taps count within a second of real time
        wallet.findViewById<View>(R.id.btnClosedLoopWalletProceedToPay).performClick()

        assertPaid(app.checkout)
    }

    @Test
    fun closedLoopWalletBelowTheAmountSaysSoAndOffersNoProceed() {
        val wallet = fetchedWallet("5000")
        // 5000 is more than the 1250.50 balance, so the note shows and Proceed is hidden.
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.tvLowBalance).visibility)
        assertEquals(View.GONE, wallet.findViewById<View>(R.id.btnClosedLoopWalletProceedToPay).visibility)
    }

    @Test
    fun vaultSendsTheOtpRefusesAWrongOneAndListsTheUsersSavedOptions() {
        // A customer whose own number has no saved cards is offered to unlock saved options.
        val checkout = CheckoutFromApp("500", backend = { it.getJSONObject("customer_details").put("mobile", "9123456789") })
            .also { app = it }.checkout
        val recommended = checkout.findViewById<RecyclerView>(R.id.rvRecommendedOptions)
        assertTrue(AppHarness.await { recommended.childCount > 0 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The first recommended row offers to unlock saved options, which opens the vault sheet.
        recommended.getChildAt(0).findViewById<View>(R.id.rlUnlockSavedOptionsGlobalVault).performClick()
        assertTrue(AppHarness.await { sheet(checkout) != null })

        typed(sheet(checkout)!!.findViewById(R.id.etPhoneNumberGv), "98765")
        sheet(checkout)!!.findViewById<View>(R.id.btnVerifyGv).performClick()
        // A five-digit number is refused with the payu_phone_number_invalid text.
        assertEquals(checkout.getString(R.string.payu_phone_number_invalid), sheet(checkout)!!.findViewById<TextView>(R.id.tvOTPInfoGv).text.toString())
        typed(sheet(checkout)!!.findViewById(R.id.etPhoneNumberGv), "9876543210")
        sheet(checkout)!!.findViewById<View>(R.id.btnVerifyGv).performClick()
        assertTrue(AppHarness.await { sheet(checkout)?.findViewById<View>(R.id.llGlobalVaultOTPVerification)?.visibility == View.VISIBLE })
        // A resend after the OTP step opens; the settle lets its answer arrive before the OTP is
        // typed.
        sheet(checkout)!!.findViewById<View>(R.id.tvResendOtpGv).performClick()
        AppHarness.settle(1000)

        typed(sheet(checkout)!!.findViewById(R.id.etOtpGv), "111111")
        sheet(checkout)!!.findViewById<View>(R.id.btnVerifyOTPGv).performClick()
        assertTrue(AppHarness.await { sheet(checkout)!!.findViewById<TextView>(R.id.tvVerifyOTPErrorGv).text.isNotEmpty() })
        // One wrong OTP leaves two attempts, as the message says.
        assertEquals("Wrong OTP, 2 attempts left", sheet(checkout)!!.findViewById<TextView>(R.id.tvVerifyOTPErrorGv).text.toString())
        typed(sheet(checkout)!!.findViewById(R.id.etOtpGv), "123456")
        sheet(checkout)!!.findViewById<View>(R.id.btnVerifyOTPGv).performClick()

        val quick = checkout.findViewById<RecyclerView>(R.id.rvQuickOptions)
        assertTrue(AppHarness.await { (quick?.childCount ?: 0) > 0 })
        // Each row names its bank and shows its number; the saved net-banking bank heads that mode's list.
        assertEquals(listOf("HDFC Bank"), (0 until quick.childCount).map { quick.getChildAt(it).findViewById<TextView>(R.id.tvBankName).text.toString() })
        assertEquals("4111 11XX XXXX 1111", quick.getChildAt(0).findViewById<TextView>(R.id.tvCardNumber).text.toString())
        choose(checkout, "Net Banking")
        assertEquals("HDFC Bank", names(checkout.findViewById(R.id.rvBanks)).first())
    }

    @Test
    fun bnplChecksTheNumberForEligibilityThenPays() {
        val checkout = openWithEmiAndBnpl("500")
        choose(checkout, "Pay Later")
        val banks = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        val row = { banks.getChildAt(names(banks).indexOf("LazyPay")) }

        // The same check as the wallet, with the app's mobile_not_eligibile_error string as the
        // refusal.
        refusesThenPays(checkout, row, checkout.getString(R.string.mobile_not_eligibile_error))
    }

    @Test
    fun upiAppsFoundOnTheDeviceAreListedBesideTheUpiId() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val app = ApplicationInfo().apply { packageName = "com.example.upipay"; nonLocalizedLabel = "Example UPI" }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent().setData(Uri.parse("upi://pay?")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "Pay"; applicationInfo = app } })
        val checkout = open("500")
        val upi = checkout.findViewById<RecyclerView>(R.id.rvOtherOptions).getChildAt(names(checkout.findViewById(R.id.rvOtherOptions)).indexOf("UPI"))
        // With an app found, the row's detail reads "UPI apps & UPI ID".
        assertEquals("UPI apps & UPI ID", upi.findViewById<TextView>(R.id.tvPaymentOptionDetails).text.toString())
        choose(checkout, "UPI")

        val apps = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        // The registered app is listed by its label, and Proceed on it pays.
        assertEquals(listOf("Example UPI"), names(apps))
        apps.getChildAt(0).findViewById<View>(R.id.btnProceedToPay).performClick()

        assertPaid(checkout)
    }
    @Test
    fun sodexoCardShowsItsBalanceThenPays() {
        // Sets a source ID in the additional parameters, then makes a new layer from the changed
        // parameters and config.
        val checkout = CheckoutFromApp("500", merchant = {
            it.payUPaymentParams.additionalParams!!["SodexoSourceId"] = "SDX1001"
            // The merchant's parameters are read as the checkout's layer is made.
            SdkUiInitializer.apiLayer = PayUbizApiLayer(it.context, it.payUPaymentParams, it.payUCheckoutProConfig)
        }).also { app = it }.checkout
        val quick = checkout.findViewById<RecyclerView>(R.id.rvQuickOptions)
        // The meal card's row is the one without a card scheme.
        val rows = { (0 until quick.childCount).map { quick.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.tvCardScheme)?.text.isNullOrEmpty() } }
        val row = { rows().first() }
        // Waits until at least one row without a card scheme is shown.
        assertTrue(AppHarness.await { rows().isNotEmpty() })
        AppHarness.settle(1100)
        // The first tap fetches the balance into the number field; the second, a further 1.1 s
        // later, opens the pay sheet.
        row().findViewById<View>(R.id.clOtherOption).performClick()
        assertTrue(AppHarness.await { row().findViewById<TextView>(R.id.tvCardNumber).text.toString() == "Balance: ₹850.00" })
        AppHarness.settle(1100)
        row().findViewById<View>(R.id.clOtherOption).performClick()
        assertTrue(AppHarness.await { sheet(checkout)?.findViewById<View>(R.id.btnPay) != null })
        sheet(checkout)!!.findViewById<View>(R.id.btnPay).performClick()

        assertPaid(checkout)
    }


    @Test
    fun skipClosesTheSavedOptionsSheet() {
        val checkout = CheckoutFromApp("500", backend = { it.getJSONObject("customer_details").put("mobile", "9123456789") })
            .also { app = it }.checkout
        val recommended = checkout.findViewById<RecyclerView>(R.id.rvRecommendedOptions)
        assertTrue(AppHarness.await { recommended.childCount > 0 })
        AppHarness.settle(1100)
        recommended.getChildAt(0).findViewById<View>(R.id.rlUnlockSavedOptionsGlobalVault).performClick()
        assertTrue(AppHarness.await { sheet(checkout) != null })
        // Skip must dismiss the vault sheet.
        sheet(checkout)!!.findViewById<View>(R.id.tvSkipGv).performClick()
        assertTrue(AppHarness.await { sheet(checkout) == null })
    }

    @Test
    fun cardlessEmiChecksTheMobileForEligibilityThenPays() {
        val checkout = openWithEmiAndBnpl("5000")
        choose(checkout, "EMI")
        openBank(checkout, "Cardless EMI")
        openBank(checkout, "ZestMoney")
        val input = checkout.findViewById<EditText>(R.id.etWalletInput)
        val proceed = checkout.findViewById<View>(R.id.btnWalletProceed)

        // The first number is judged by the plan's own flag; later ones ask the eligibility call.
        typed(input, "9876543210")
        // 9000000000 turns Proceed off and shows mobile_not_eligibile_error; going back to
        // 9876543210 turns it on.
        typed(input, "9000000000")
        assertFalse(proceed.isEnabled)
        assertEquals(checkout.getString(R.string.mobile_not_eligibile_error), checkout.findViewById<TextView>(R.id.tvWalletError).text.toString())
        typed(input, "9876543210")
        assertTrue(proceed.isEnabled)
        proceed.performClick()

        assertPaid(checkout)
    }

    @Test
    fun debitCardEmiRefusesANonEligibleMobileAndAPlanAskingForPanPaysWithAValidOne() {
        val checkout = openWithEmiAndBnpl("5000")
        choose(checkout, "EMI")
        val banks = { checkout.findViewById<RecyclerView>(R.id.rvBanks) }
        openBank(checkout, "Debit Card")
        // One debit-card EMI bank is listed.
        assertEquals(listOf("HDFC Debit Card"), names(banks()))
        openBank(checkout, "HDFC Debit Card")
        val pay = { checkout.findViewById<View>(R.id.btnCardPay) }
        typed(checkout.findViewById(R.id.etEmiPhone), "9000000000")
        // A number that is not eligible shows payu_emi_not_eligible_error and keeps Pay off.
        assertEquals(checkout.getString(R.string.payu_emi_not_eligible_error), checkout.findViewById<TextView>(R.id.tvEmiError).text.toString())
        assertFalse(pay().isEnabled)

        // Back to the kinds of EMI, then the cardless plan that asks for a PAN.
        repeat(2) { checkout.onBackPressedDispatcher.onBackPressed(); AppHarness.settle(1000) }
        openBank(checkout, "Cardless EMI")
        openBank(checkout, "FlexiPay")
        typed(checkout.findViewById(R.id.etEmiPhone), "9876543210")
        checkout.findViewById<RecyclerView>(R.id.rvEmiTenures).getChildAt(0).performClick()
        typed(checkout.findViewById(R.id.etExpiry), "12/30")
        typed(checkout.findViewById(R.id.etCardCvv), "123")
        typed(checkout.findViewById(R.id.etEmiPan), "ABCDE12345")
        // ABCDE12345 ends in a digit and keeps Pay off. ABCDE1234F, five letters, four digits and
        // a letter, lets Pay be pressed.
        assertFalse(pay().isEnabled)
        typed(checkout.findViewById(R.id.etEmiPan), "ABCDE1234F")
        pay().performClick()

        assertPaid(checkout)
    }

    @Test
    fun upiIntentAloneWithNoAppInstalledSaysSo() {
        // The gateway's data is shared, so the finally block sets collect back to true for later
        // tests.
        val upi = Gateway.data().getJSONObject("upi")
        upi.put("collect", false)
        try {
            val checkout = open("500")
            val options = checkout.findViewById<RecyclerView>(R.id.rvOtherOptions)
            val row = options.getChildAt(names(options).indexOf("UPI"))
            // With collect off and no UPI app installed, the row says so and can't be tapped.
            assertEquals(checkout.getString(R.string.payu_no_upi_apps_installed), row.findViewById<TextView>(R.id.tvBankDown).text.toString())
            assertFalse(row.findViewById<View>(R.id.clOtherOption).isEnabled)
        } finally {
            upi.put("collect", true)
        }
    }
}
