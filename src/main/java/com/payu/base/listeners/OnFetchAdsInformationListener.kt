package com.payu.base.listeners

import com.payu.base.models.AdsInformation

interface OnFetchAdsInformationListener : BaseApiListener {
    /**
     * The result may be null. Progress and errors use the inherited hooks.
     */
    fun onAdsDetailsReceived(adsInformation: AdsInformation?)
}
