/*
 * Contract the host app implements to receive payment success, failure, cancellation and errors.
 * It also lets the host configure the payment WebView and generate hashes, which it returns
 * through PayUHashGenerationListener.
 */
package com.payu.ui.model.listeners

import android.webkit.WebView

import com.payu.base.models.ErrorResponse

import java.util.HashMap

interface PayUCheckoutProListener {
    fun onPaymentSuccess(response: Any?)
    fun onPaymentFailure(response: Any?)
    fun onPaymentCancel(isTxnInitiated: Boolean)
    fun onError(errorResponse: ErrorResponse)
    fun setWebViewProperties(webView: WebView?,  bank: Any?)
    fun generateHash(
        map: HashMap<String, String?>,
        hashGenerationListener: PayUHashGenerationListener
    )
}
