package com.payu.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennotro.AppCheckout
import com.fennotro.AppHarness
import com.payu.india.Tasks.V2ApiTask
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
    @After fun stop() = AppCheckout.stop()

    private fun names(list: RecyclerView?): List<String> =
        (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it).findViewById<TextView>(R.id.tvPaymentOptionName).text.toString() }

    /** Taps the payment mode whose name holds [name]. */
    private fun choose(checkout: CheckoutActivity, name: String) {
        val options = checkout.findViewById<RecyclerView>(R.id.rvOtherOptions)
        val row = names(options).indexOfFirst { it.contains(name, true) }
        // Rows ignore a tap within a second of the last one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        options.getChildAt(row).findViewById<View>(R.id.clOtherOption).performClick()
        AppHarness.settle(500)
    }

    private fun typed(field: EditText, text: String) {
        field.setText(text)
        AppHarness.settle(1500)
    }

    @Test
    fun walletNumberIsCheckedForEligibilityThenPaid() {
        val checkout = AppCheckout.open("500")
        choose(checkout, "Wallets")
        val banks = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        // The row is looked up again after each step: a change rebinds it in another holder.
        val row = { banks.getChildAt(names(banks).indexOf("OlaMoney")) }
        row().findViewById<View>(R.id.rlOptionDetail).performClick()
        AppHarness.settle(1000)

        typed(row().findViewById(R.id.etPhone), "9000000000")
        assertEquals("No Ola Money account found with this number", row().findViewById<TextView>(R.id.tvErrorPhone).text.toString())
        assertFalse(row().findViewById<View>(R.id.btnProceedToPay).isEnabled)
        typed(row().findViewById(R.id.etPhone), "9876543210")
        assertTrue(row().findViewById<View>(R.id.btnProceedToPay).isEnabled)
        row().findViewById<View>(R.id.btnProceedToPay).performClick()

        assertTrue(AppHarness.await { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(checkout.getString(com.fennotro.R.string.payment_successful), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun upiIdIsVerifiedThenPaidAndAnUnknownOrMalformedOneRefused() {
        val checkout = AppCheckout.open("500")
        choose(checkout, "UPI")
        val input = checkout.findViewById<EditText>(R.id.etWalletInput)
        val message = checkout.findViewById<TextView>(R.id.tvWalletError)
        val proceed = checkout.findViewById<View>(R.id.btnWalletProceed)

        typed(input, "nobody@okhdfcbank")
        assertEquals("Invalid VPA", message.text.toString())
        assertFalse(proceed.isEnabled)
        typed(input, "asha@@okhdfcbank")
        assertEquals(checkout.getString(R.string.payu_invalid_vpa), message.text.toString())
        assertFalse(proceed.isEnabled)
        typed(input, "asha@okhdfcbank")
        assertTrue(proceed.isEnabled)
        proceed.performClick()

        assertTrue(AppHarness.await { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(checkout.getString(com.fennotro.R.string.payment_successful), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun adBannerShowsTheAdAndRecordsTheImpressionThenThePaymentId() {
        V2ApiTask.events.clear()
        val checkout = AppCheckout.open("500")
        val banner = checkout.findViewById<ImageView>(R.id.tv_ads_banner)
        assertTrue(AppHarness.await { AppHarness.hasBitmap(banner) && V2ApiTask.events.isNotEmpty() })
        assertEquals("click", JSONObject(V2ApiTask.events[0]).getString("event"))

        choose(checkout, "Wallets")
        val banks = checkout.findViewById<RecyclerView>(R.id.rvBanks)
        banks.getChildAt(names(banks).indexOf("Paytm")).findViewById<View>(R.id.rlOptionDetail).performClick()
        AppHarness.settle(1000)
        banks.getChildAt(names(banks).indexOf("Paytm")).findViewById<View>(R.id.btnProceedToPay).performClick()
        assertTrue(AppHarness.await { V2ApiTask.events.size > 1 })
        val sent = JSONObject(V2ApiTask.events[1])
        assertEquals(JSONObject(V2ApiTask.events[0]).getString("requestId"), sent.getString("requestId"))
        assertEquals("mobile_footer", sent.getString("source"))
        assertEquals(12, sent.getString("payuId").length)
    }
}
