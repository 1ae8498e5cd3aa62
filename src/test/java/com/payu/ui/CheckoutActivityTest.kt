package com.payu.ui

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.CheckoutMerchant
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.view.activities.CheckoutActivity
import host.keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {

    /** The merchant app's side: it signs each hash with the salt it shares with the gateway stand-in. */
    private class Merchant : PayUCheckoutProListener {
        val errors = ArrayList<ErrorResponse>()
        override fun onPaymentSuccess(response: Any?) {}
        override fun onPaymentFailure(response: Any?) {}
        override fun onPaymentCancel(isTxnInitiated: Boolean) {}
        override fun onError(errorResponse: ErrorResponse) { errors.add(errorResponse) }
        override fun setWebViewProperties(webView: WebView?, bank: Any?) {}
        override fun generateHash(map: HashMap<String, String?>, hashGenerationListener: PayUHashGenerationListener) {
            val salt = CheckoutMerchant.settings().getProperty("merchant.salt")
            hashGenerationListener.onHashGenerated(hashMapOf(map["hashName"]!! to CheckoutMerchant.sha512(map["hashString"] + salt)))
        }
    }

    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    private fun texts(list: RecyclerView?, id: Int): List<String> =
        (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun startPaymentOpensTheCheckoutAndShowsThePaymentOptions() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val key = CheckoutMerchant.settings().getProperty("merchant.key")
        val params = PayUPaymentParams.Builder()
            .setKey(key).setAmount("250.00").setTransactionId("TXN" + System.nanoTime())
            .setProductInfo("Wallet top-up").setFirstName("Asha").setEmail("asha@example.com").setPhone("9876543210")
            .setSurl("http://127.0.0.1:8185/success").setFurl("http://127.0.0.1:8185/failure")
            .setUserCredential("$key:9876543210").build()
        val merchant = Merchant()

        SdkUiInitializer.startPayment(host, PayUbizApiLayer(host, params), merchant)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(102, started.requestCode)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started.intent).setup().get()
        val options = { checkout.findViewById<RecyclerView>(com.payu.ui.R.id.rvOtherOptions) }
        CheckoutMerchant.waitFor { (options()?.childCount ?: 0) > 0 }

        val names = texts(options(), com.payu.ui.R.id.tvPaymentOptionName)
        val expected = checkout.checkoutViewModel!!.moreOptionList.value!!.map { it.name }
        assertEquals(8, expected.size)
        assertEquals(expected, names)
        assertTrue(checkout.findViewById<TextView>(com.payu.ui.R.id.tv_amount).text.contains("250"))
        assertEquals(View.VISIBLE, checkout.findViewById<View>(com.payu.ui.R.id.llPaymentSection).visibility)
        assertTrue(merchant.errors.isEmpty())
    }
}
