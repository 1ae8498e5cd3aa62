/*
 * Holds two nullable lists of payment modes, recommended and quick, plus an authentication flag
 * that starts false.
 */
package com.payu.ui.model.models

import com.payu.base.models.PaymentMode
import java.util.ArrayList

class QuickOptionsModel() {
    var recommendedOptionsList: ArrayList<PaymentMode>? = null
    var quickOptionsList: ArrayList<PaymentMode>? = null
    var shouldAuthenticate: Boolean = false
}
