/*
 * Open, mutable checkout configuration covering theme colours, merchant branding and cart or note
 * content. Every field has a default, so a fresh instance is usable without calling any setter.
 */
package com.payu.base.models

import com.payu.base.R

import java.util.ArrayList
import java.util.HashMap

open class BaseConfig {
    var primaryColor: String? = null
    var primaryColorDark: String? = null
    var primaryColorAccent: String? = null
    var baseTextColor: String? = null
    var showExitConfirmationOnCheckoutScreen: Boolean = true

    /**
     * Defaults to a bundled drawable resource id.
     */
    var merchantLogo: Int = R.drawable.payu_merchant_logo
    var merchantName: String = ""
    var merchantLogoUrl: String? = null

    var cartDetails: ArrayList<OrderDetails>? = null
    var paymentModesOrder: ArrayList<PaymentMode>? = null
    var customNoteDetails: ArrayList<CustomNote>? = null
    /**
     * Each entry is a string-to-string map, and null means no enforcement list was set.
     */
    var enforcePaymentList: ArrayList<HashMap<String, String>>? = null
}
