/*
 * Republishes two SDK callbacks as LiveData: onAdsDetailsReceived posts the ad information and,
 * passing this same object as the image listener, requests the bitmap at its image URL, so
 * onImageGenerated later posts the image. postValue lets either callback arrive off the main
 * thread; errors and progress requests are ignored.
 */
package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageDetails
import com.payu.ui.SdkUiInitializer

class AdsViewModel : ViewModel(), OnFetchAdsInformationListener, OnFetchImageListener {
    val adsInfoData = MutableLiveData<AdsInformation>()
    val imageDetailsData = MutableLiveData<ImageDetails>()

    override fun onAdsDetailsReceived(adsInformation: AdsInformation) {
        // An ad with a null imageUrl is dropped: nothing is posted and no image is requested.
        adsInformation.imageUrl?.let { adsUrl ->
            adsInfoData.postValue(adsInformation)
            SdkUiInitializer.apiLayer?.getBitmapImageFormURL(adsUrl, this@AdsViewModel)
        }
    }

    override fun onImageGenerated(result: ImageDetails) {
        imageDetailsData.postValue(result)
    }

    override fun onError(errorResponse: ErrorResponse) = Unit

    override fun showProgressDialog(showDialog: Boolean) = Unit
}
