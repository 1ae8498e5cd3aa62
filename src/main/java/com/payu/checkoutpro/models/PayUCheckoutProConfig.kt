/*
 * Adds checkout flags and two Int timing values to BaseConfig; each property keeps the default set
 * here until a caller assigns it.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig

class PayUCheckoutProConfig : BaseConfig() {
    var autoApprove: Boolean = false
    var surePayCount: Int = 0
    var autoSelectOtp: Boolean = false
    var merchantSmsPermission: Boolean = true
    var showCbToolbar: Boolean = true
    var showExitConfirmationOnPaymentScreen: Boolean = true
    var merchantResponseTimeout = 10000
    var waitingTime = 30000
}
