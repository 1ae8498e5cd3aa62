/*
 * Keeps the API layer and listeners in singleton fields that the checkout screens and adapters
 * read, and launches the checkout screen.
 */
package com.payu.ui

import android.app.Activity
import android.content.Intent

import com.payu.base.listeners.HashGenerationListener
import com.payu.base.models.BaseApiLayer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.utils.SdkUiConstants
import com.payu.ui.view.activities.CheckoutActivity

object SdkUiInitializer {

    var apiLayer: BaseApiLayer? = null
    var checkoutProListener: PayUCheckoutProListener? = null
    var baseHashGenerationListener: HashGenerationListener? = null

    fun startPayment(activity: Activity, apiLayer: BaseApiLayer, checkoutProListener: PayUCheckoutProListener) {
        // Both fields are set before the activity starts, so the new screen finds them filled;
        // baseHashGenerationListener is left unchanged here.
        SdkUiInitializer.apiLayer = apiLayer
        this.checkoutProListener = checkoutProListener
        activity.startActivityForResult(
            Intent(activity, CheckoutActivity::class.java),
            SdkUiConstants.REQUEST_CODE_SDK_INIT
        )
    }
}
