/*
 * Keeps module-internal, mutable settings and offer data in one shared object, and every field
 * starts null or false until something assigns it.
 */
package com.payu.base.models

internal object InternalConfig {
    var payuOfferArrayList: ArrayList<OfferInfo>? = null
    var oneClickPayBankCodes: MutableList<String>? = null
    var isQuickPayEnabled: Boolean = false
    var isAdsEnabled: Boolean = false
    var walletIdentifier: String? = null
    var logo: String? = null
    var offerInfo: OfferInfo? = null
}
