/*
 * Plays the merchant's side for the checkout tests. layer() reads the key from the settings file
 * and builds payment parameters for a fresh FragmentActivity. It then clears the shared builder
 * with a throwaway layer and connects a second layer to the merchant. The layer calls back into
 * this class: hash requests are answered with the SHA-512 of the hash string plus the salt, and
 * payment screens are added to the activity. Outcomes collect in errors, results and retries for
 * the tests to read, and waitFor drives the main looper until a test's condition holds.
 */
package com.payu.checkoutpro

import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.HashGenerationListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.checkoutpro.layers.PayUbizApiLayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import java.util.Properties

/**
 * The merchant's side for the checkout tests: payment parameters, hashes signed with the salt of
 * stubs/merchant-settings.properties, and what the layer reports back.
 */
class CheckoutMerchant(private val salt: String = settings().getProperty("merchant.salt")) : BaseTransactionListener {
    val errors = ArrayList<ErrorResponse?>()
    /**
     * Success and failure responses are both added here, so tests tell them apart by the status
     * inside the response.
     */
    val results = ArrayList<Any?>()
    /**
     * Counts the loadRetryPaymentOption calls; the retry lists themselves are not kept.
     */
    var retries = 0
    /**
     * Set by layer(); calling loadNextState(fragment) before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity

    override fun generateHash(valueMap: HashMap<String, String?>?, hashGenerationListener: HashGenerationListener) {
        // A request without hashName throws a NullPointerException here.
        val name = valueMap!!["hashName"]!!
        // The hash goes back under the requested name, so each request is signed on its own.
        hashGenerationListener.onHashGenerated(hashMapOf(name to sha512(valueMap["hashString"] + salt)))
    }

    override fun showProgressDialog(setValueToProgressDialog: Boolean) {}
    override fun onError(errorResponse: ErrorResponse?) { errors.add(errorResponse) }
    override fun onPaymentSuccess(payuResponse: Any?) { results.add(payuResponse) }
    override fun onPaymentFailure(payuResponse: Any?) { results.add(payuResponse) }
    override fun onPaymentCancel() {}
    override fun setWebViewProperties(webView: WebView?, bank: Any?) {}
    /** The payment screen the layer hands over is shown, as the checkout screen would. */
    override fun loadNextState(fragment: Fragment?) {
        // commitNow adds the fragment at once, so it is attached before the call returns; a null
        // fragment is ignored.
        fragment?.let { activity.supportFragmentManager.beginTransaction().add(it, "payment").commitNow() }
    }
    override fun loadNextState(paymentModel: PaymentModel?) {}
    override fun loadRetryPaymentOption(quickOptionsListForRetry: ArrayList<PaymentMode>?, moreOptionListForRetry: ArrayList<PaymentMode>?) { retries++ }

    companion object {
        /**
         * The path is relative to the working directory, and the file is read again on every call;
         * a missing file throws.
         */
        fun settings() = Properties().apply { File("stubs/merchant-settings.properties").inputStream().use { load(it) } }

        /**
         * Each byte becomes two lowercase hex digits, so the 64-byte digest gives 128 characters.
         */
        fun sha512(s: String): String =
            MessageDigest.getInstance("SHA-512").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        fun layer(
            merchant: CheckoutMerchant,
            amount: String = "1000.00",
            userToken: String? = null,
            additionalParams: HashMap<String, Any?> = HashMap(),
            phone: String = "9876543210",
            siParams: PayUSIParams? = null,
            config: PayUCheckoutProConfig = PayUCheckoutProConfig(),
        ): PayUbizApiLayer {
            // Each call makes its own activity, and the merchant is bound to it so that payment
            // fragments are added there.
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            merchant.activity = activity
            // The transaction id uses System.nanoTime, so layers built within one run get distinct
            // ids. The key serves both as the merchant key and as the first half of the user
            // credential, key:phone.
            val params = PayUPaymentParams.Builder()
                .setKey(settings().getProperty("merchant.key")).setAmount(amount).setTransactionId("TXN" + System.nanoTime())
                .setProductInfo("Wallet top-up").setFirstName("Asha").setEmail("asha@example.com").setPhone(phone)
                .setSurl("http://127.0.0.1:8185/success").setFurl("http://127.0.0.1:8185/failure")
                .setUserCredential(settings().getProperty("merchant.key") + ":" + phone)
                .setUserToken(userToken).setAdditionalParams(additionalParams).setPayUSIParams(siParams).build()
            // reset() clears what earlier tests left in the process-wide builder; the layer's own
            // set-up (standing instruction, enforce list) then happens in the constructor.
            PayUbizApiLayer(activity, params, config).reset()
            // Only this second layer is connected to the merchant and returned.
            return PayUbizApiLayer(activity, params, config).also { it.connectListener(activity, merchant, null) }
        }

        /** Runs the main looper until the condition holds (the stand-ins answer from another thread). */
        fun waitFor(condition: () -> Boolean) {
            // The wait gives up after 20 seconds without throwing, and the caller's assertions
            // then fail on the missing answer.
            val end = System.currentTimeMillis() + 20000
            while (!condition() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // A last idle runs whatever the answer posted to the main thread after the condition
            // became true.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
