/*
 * Callback that receives ads information, built on the shared progress and error hooks.
 */
package com.payu.base.listeners;

import com.payu.base.models.AdsInformation;

public interface OnFetchAdsInformationListener extends BaseApiListener {
    /**
     * The result may be null. Progress and errors use the inherited hooks.
     */
    void onAdsDetailsReceived(AdsInformation adsInformation);
}
