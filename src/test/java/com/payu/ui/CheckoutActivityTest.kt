/*
 * Drives CheckoutActivity under Robolectric the way a merchant app starts it. openCheckout builds
 * a host activity, calls SdkUiInitializer.startPayment with a PayUbizApiLayer and the Merchant
 * listener, reads the activity the host was asked to start for result, builds CheckoutActivity
 * from that intent and waits until the options list has rows. Merchant records every callback and
 * answers hash requests with SHA-512 over hashString plus the configured salt. Tests then tap
 * views and poll with CheckoutMerchant.waitFor, finding the bottom sheet by its fragment tag.
 */
package com.payu.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.CheckoutMerchant
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import host.keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {

    /** The merchant app's side: it signs each hash with the salt it shares with the gateway stand-in. */
    private class Merchant : PayUCheckoutProListener {
        val errors = ArrayList<ErrorResponse>()
        val cancels = ArrayList<Boolean>()
        val results = ArrayList<Any?>()
        override fun onPaymentSuccess(response: Any?) { results.add(response) }
        override fun onPaymentFailure(response: Any?) { results.add(response) }
        override fun onPaymentCancel(isTxnInitiated: Boolean) { cancels.add(isTxnInitiated) }
        override fun onError(errorResponse: ErrorResponse) { errors.add(errorResponse) }
        override fun setWebViewProperties(webView: WebView?, bank: Any?) {}
        /**
         * Answers with a one-entry map keyed by the requested hashName; the !! fails if the
         * request carries no hashName.
         */
        override fun generateHash(map: HashMap<String, String?>, hashGenerationListener: PayUHashGenerationListener) {
            val salt = CheckoutMerchant.settings().getProperty("merchant.salt")
            hashGenerationListener.onHashGenerated(hashMapOf(map["hashName"]!! to CheckoutMerchant.sha512(map["hashString"] + salt)))
        }
    }

    /**
     * Runs before each test body, so the provider is in place before openCheckout builds anything.
     */
    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    /**
     * Reads the text of one view in each attached child. childCount counts only rows laid out on
     * screen, and a null list gives an empty result.
     */
    private fun texts(list: RecyclerView?, id: Int): List<String> =
        (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private val merchant = Merchant()

    /** Starts the checkout the way a merchant app does and waits until the payment options are listed. */
    private fun openCheckout(amount: String = "250.00"): CheckoutActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val key = CheckoutMerchant.settings().getProperty("merchant.key")
        val params = PayUPaymentParams.Builder()
            .setKey(key).setAmount(amount).setTransactionId("TXN" + System.nanoTime())
            .setProductInfo("Wallet top-up").setFirstName("Asha").setEmail("asha@example.com").setPhone("9876543210")
            .setSurl("http://127.0.0.1:8185/success").setFurl("http://127.0.0.1:8185/failure")
            .setUserCredential("$key:9876543210").build()
        SdkUiInitializer.startPayment(host, PayUbizApiLayer(host, params), merchant)
        // Takes the activity the host asked to start; the next line ties it to request code 102.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(102, started.requestCode)
        // The checkout is built from that intent, so it starts with whatever startPayment put in
        // it.
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started.intent).setup().get()
        CheckoutMerchant.waitFor { (options(checkout)?.childCount ?: 0) > 0 }
        return checkout
    }

    private fun options(checkout: CheckoutActivity) = checkout.findViewById<RecyclerView>(R.id.rvOtherOptions)

    /**
     * Null when no RoundedCornerBottomSheet is shown under that tag or its view has not been
     * created yet.
     */
    private fun sheet(checkout: CheckoutActivity): View? =
        (checkout.supportFragmentManager.findFragmentByTag("bottomSheetFragment") as? RoundedCornerBottomSheet)?.view

    @Test
    fun startPaymentOpensTheCheckoutAndShowsThePaymentOptions() {
        val checkout = openCheckout()

        val names = texts(options(checkout), R.id.tvPaymentOptionName)
        // The names on screen must equal the view model's list in order, and that list must hold
        // eight modes.
        val expected = checkout.checkoutViewModel!!.moreOptionList.value!!.map { it.name }
        assertEquals(8, expected.size)
        assertEquals(expected, names)
        assertTrue(checkout.findViewById<TextView>(R.id.tv_amount).text.contains("250"))
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.llPaymentSection).visibility)
        assertTrue(merchant.errors.isEmpty())
    }

    @Test
    fun backShowsTheCancelConfirmationAndYesCancelsThePayment() {
        val checkout = openCheckout()

        checkout.onBackPressed()
        CheckoutMerchant.waitFor { sheet(checkout) != null }
        sheet(checkout)!!.findViewById<View>(R.id.tvYes).performClick()
        // Waits until finish has been called; the cancel callback is checked after that.
        CheckoutMerchant.waitFor { checkout.isFinishing }

        // Exactly one cancel, reported as made before a transaction started.
        assertEquals(listOf(false), merchant.cancels)
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun noOnTheCancelConfirmationKeepsTheCheckoutOpen() {
        val checkout = openCheckout()

        checkout.onBackPressed()
        CheckoutMerchant.waitFor { sheet(checkout) != null }
        sheet(checkout)!!.findViewById<View>(R.id.btnNo).performClick()
        // After No the sheet must be dismissed, with no cancel sent and the checkout still
        // running.
        CheckoutMerchant.waitFor { sheet(checkout) == null }

        assertEquals(null, sheet(checkout))
        assertTrue(merchant.cancels.isEmpty())
        assertFalse(checkout.isFinishing)
    }

    @Test
    fun netBankingOpensTheBankListFromTheMerchantData() {
        val checkout = openCheckout()
        val data = JSONObject(File("stubs/payu-merchant.json").readText()).getJSONArray("netBanks")

        val row = texts(options(checkout), R.id.tvPaymentOptionName).indexOfFirst { it.contains("Net", true) }
        // Rows ignore a tap within a second of the last one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        options(checkout)!!.getChildAt(row).findViewById<View>(R.id.clOtherOption).performClick()
        val banks = { checkout.findViewById<RecyclerView>(R.id.rvBanks) }
        CheckoutMerchant.waitFor { (banks()?.childCount ?: 0) > 0 }

        val shown = texts(banks(), R.id.tvPaymentOptionName)
        assertTrue(shown.isNotEmpty())
        // Each shown name must match some bankName in the data; not every bank in the data has to
        // be shown.
        assertTrue(shown.all { name -> (0 until data.length()).any { data.getJSONObject(it).getString("bankName") == name } })
    }

    @Test
    fun orderDetailsShowTheTransactionAndAmount() {
        val checkout = openCheckout("480.00")

        checkout.findViewById<View>(R.id.llOrderDetails).performClick()
        CheckoutMerchant.waitFor { sheet(checkout) != null }

        val view = sheet(checkout)!!
        assertTrue(view.findViewById<TextView>(R.id.tvTxn).text.contains("TXN"))
        // The subtotal shows the 480.00 passed to openCheckout, not the default 250.00.
        assertTrue(view.findViewById<TextView>(R.id.tvSubtotalAmountValue).text.contains("480.00"))
    }

    @Test
    fun aSavedCardOpensItsSheetAndPayWaitsForTheCvv() {
        val checkout = openCheckout()
        val quick = { checkout.findViewById<RecyclerView>(R.id.rvQuickOptions) }
        CheckoutMerchant.waitFor { (quick()?.childCount ?: 0) > 0 }

        quick()!!.getChildAt(0).findViewById<View>(R.id.clOtherOption).performClick()
        // The sheet can appear before its detail is bound, so the wait is on non-empty detail
        // text.
        CheckoutMerchant.waitFor { sheet(checkout)?.findViewById<TextView>(R.id.tvPaymentOptionDetail)?.text?.isNotEmpty() == true }
        val view = sheet(checkout)!!
        val pay = view.findViewById<View>(R.id.btnPay)

        assertTrue(view.findViewById<TextView>(R.id.tvPaymentOptionDetail).text.endsWith("1111"))
        // Pay stays off until a CVV is typed; three digits turn it on.
        assertFalse(pay.isEnabled)
        view.findViewById<EditText>(R.id.etCvv).setText("123")
        assertTrue(pay.isEnabled)
    }

    @Test
    fun aNewCardPaidFromTheFormReachesTheMerchant() {
        val checkout = openCheckout()
        // Moves the looper clock past the one-second tap guard noted in the net-banking test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        options(checkout)!!.getChildAt(0).findViewById<View>(R.id.clOtherOption).performClick()
        CheckoutMerchant.waitFor { checkout.findViewById<View>(R.id.tvAddCard) != null }
        checkout.findViewById<View>(R.id.tvAddCard).performClick()
        CheckoutMerchant.waitFor { checkout.findViewById<View>(R.id.etCardNumber) != null }

        checkout.findViewById<EditText>(R.id.etCardNumber).setText("5123456789012346")
        checkout.findViewById<EditText>(R.id.etExpiry).setText("12/30")
        checkout.findViewById<EditText>(R.id.etCardCvv).setText("123")
        // Waits for the form's checks to turn Pay on after all three fields are filled.
        CheckoutMerchant.waitFor { checkout.findViewById<View>(R.id.btnCardPay).isEnabled }
        // The payment page collapses the app bar; the checkout must keep running while it is shown.
        checkout.findViewById<View>(R.id.btnCardPay).performClick()
        CheckoutMerchant.waitFor { merchant.results.isNotEmpty() }

        val response = JSONObject((merchant.results.single() as Map<*, *>)["payuResponse"] as String)
        assertEquals("success", response.getString("status"))
        // The response carries the 250.00 default amount from openCheckout.
        assertEquals("250.00", response.getString("amount"))
        assertTrue(checkout.isFinishing)
    }
}
