package com.payu.base.listeners

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel

interface BaseTransactionListener : BaseApiListener {

    fun onPaymentSuccess(payuResponse: Any?)

    fun onPaymentFailure(payuResponse: Any?)

    fun onPaymentCancel()

    fun setWebViewProperties(webView: WebView?, bank: Any?)

    /**
     * The hash arrives later through hashGenerationListener, not as a return value.
     */
    fun generateHash(
        valueMap: HashMap<String, String?>?,
        hashGenerationListener: HashGenerationListener
    )

    /**
     * Overloaded: advance either by fragment or by payment model.
     */
    fun loadNextState(fragment: Fragment?)

    fun loadNextState(paymentModel: PaymentModel?)

    fun loadRetryPaymentOption(
        quickOptionsListForRetry: ArrayList<PaymentMode>?,
        moreOptionListForRetry: ArrayList<PaymentMode>?
    )
}
