/*
 * Defines the string names the hybrid layer works with, grouped into nested objects: checkout
 * configuration flags, payment parameters with their additional-param and standing-instruction
 * sub-keys, and a mixed set of callback names, billing frequencies, payment mode labels and error
 * fields. CustomNoteParser reads each note map using two of the Others keys. Every member is a
 * const val, so Kotlin copies the literal into each caller at compile time, and a changed value
 * takes effect only in code rebuilt against it.
 */
package com.payu.checkoutpro.parser.constants

object PayUHybridKeys {

    object CheckoutProConfig {
        const val merchantResponseTimeout = "merchantResponseTimeout"
        const val showExitConfirmationOnCheckoutScreen = "showExitConfirmationOnCheckoutScreen"
        const val showExitConfirmationOnPaymentScreen = "showExitConfirmationOnPaymentScreen"
        const val merchantName = "merchantName"
        const val merchantLogo = "merchantLogo"
        const val showCbToolbar = "showCbToolbar"
        const val waitingTime = "waitingTime"
        const val autoSelectOtp = "autoSelectOtp"
        const val merchantSMSPermission = "merchantSMSPermission"
        const val autoApprove = "autoApprove"
        const val paymentModesOrder = "paymentModesOrder"
        const val cartDetails = "cartDetails"
        const val customNotes = "customNotes"
        const val enforcePaymentList = "enforcePaymentList"
    }

    object PaymentParam {
        const val key = "key"
        const val userToken = "userToken"
        const val transactionId = "transactionId"
        const val amount = "amount"
        const val productInfo = "productInfo"
        const val firstName = "firstName"
        const val email = "email"
        const val phone = "phone"
        /**
         * The properties surl and furl differ from their values, which carry an android_ prefix,
         * so a map lookup through them only finds entries stored under android_surl or
         * android_furl.
         */
        const val surl = "android_surl"
        const val furl = "android_furl"
        const val environment = "environment"
        const val userCredential = "userCredential"
        const val payUSIParams = "payUSIParams"
        const val additionalParam = "additionalParam"
        const val splitPaymentDetails = "splitPaymentDetails"
        /**
         * paymentSource holds payment_source, the same literal as
         * PayUCheckoutProConstants.CP_PAYMENT_HASH, so the two names compare equal at runtime.
         */
        object AdditionalParam {
            const val paymentSource = "payment_source"
            const val payment = "payment"
        }
        /**
         * These sit under PaymentParam beside the payUSIParams key, while the frequency literals
         * once, daily, weekly, monthly, yearly and adhoc are kept in Others rather than here.
         */
        object SIParams {
            const val isFreeTrial = "isFreeTrial"
            const val billingCycle = "billingCycle"
            const val billingInterval = "billingInterval"
            const val paymentStartDate = "paymentStartDate"
            const val paymentEndDate = "paymentEndDate"
            const val billingAmount = "billingAmount"
            const val billingCurrency = "billingCurrency"
            const val billingLimit = "billingLimit"
            const val billingRule = "billingRule"
            const val billingDate = "billingDate"
            const val remarks = "remarks"

        }
    }

    /**
     * Several kinds of literal share this object. Some equal constants elsewhere: PHONEPE matches
     * PayUCheckoutProConstants.PHONEPE, and Wallets matches CP_WALLETS. Case matters in any
     * comparison not made with ignoreCase.
     */
    object Others {
        const val adhoc = "adhoc"
        const val daily = "daily"
        const val monthly = "monthly"
        const val onError = "onError"
        const val onPaymentCancel = "onPaymentCancel"
        const val onPaymentFailure = "onPaymentFailure"
        const val onPaymentSuccess = "onPaymentSuccess"
        const val once = "once"
        const val yearly = "yearly"
        const val weekly = "weekly"
        const val hashGenerated = "hashGenerated"
        const val generateHash = "generateHash"
        const val isTxnInitiated = "isTxnInitiated"
        const val payUPaymentParams = "payUPaymentParams"
        const val payUCheckoutProConfig = "payUCheckoutProConfig"
        const val openCheckoutScreen = "openCheckoutScreen"
        const val UPI = "UPI"
        const val Cards = "Cards"
        const val NetBanking = "NetBanking"
        const val Wallets = "Wallets"
        const val TEZ = "TEZ"
        const val EMI = "EMI"
        const val PAYTM = "PAYTM"
        const val PHONEPE = "PHONEPE"
        const val errorCode = "errorCode"
        const val errorMsg = "errorMsg"
        const val drawable ="drawable"
        /**
         * CustomNoteParser reads custom_note and custom_note_category from each note map. The
         * first must hold a String for the note to be kept, and the second an ArrayList of
         * PaymentType constant names.
         */
        const val custom_note = "custom_note"
        const val custom_note_category = "custom_note_category"
    }
}
