/*
 * Fetches ad details for the "mobile_footer" source and passes them to a listener. Only a listener
 * that implements OnFetchAdsInformationListener is kept; with any other object, neither success
 * nor failure is reported. execute sends the request through V2ApiTask with this object as the
 * callback, and the reply arrives in onGetAdsInformationResponse. That callback turns a successful
 * reply into an AdsInformation and anything else into an ErrorResponse.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.FetchAdsInformationApiListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.adsinformation.AdsApiRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONArray

class AdsInformationHandler(

    /**
     *  PaymentParams object holding payment params
     */
    payuBizParams: PaymentParams,
    /**
     *  PayUPaymentParams object holding payment params
     */
    payUPaymentParams: PayUPaymentParams,
    /**
     *  OnFetchAdsInformationListener object used to notify ads details received
     */
    listener: Any?
) : QuickPayBaseTask(payUPaymentParams, payuBizParams, listener),FetchAdsInformationApiListener {

    private val adsListener: OnFetchAdsInformationListener?
    init {
        adsListener = if (listener is OnFetchAdsInformationListener) {
            listener
        } else {
            null
        }
    }
    /**
     * No hash is needed on this path: onHashGenerated does nothing, and the request is built only
     * from the merchant key and a one-entry source array.
     */
    public override fun execute() {
        V2ApiTask(payuBizParams.key,config).getAdsDetails(
            AdsApiRequest.Builder().setKey(payuBizParams.key).setSource(JSONArray().put("mobile_footer")).build(),this)
    }

    override fun getEventName(): String {
        return "";
    }

    public override fun onHashGenerated(hashMap: HashMap<String, String?>) {}
    override fun onGetAdsInformationResponse(adsInformationResponse: PayuResponse?) {
        val status: String? = adsInformationResponse?.responseStatus?.status
        // Kotlin's equals on a nullable String returns false for null, so a null status is handled
        // as a failure. A successful reply without adsInformation calls neither listener method.
        if (adsInformationResponse != null && status.equals("SUCCESS")) {
            val adsInfo = adsInformationResponse.adsInformation
            val adsInformation: AdsInformation?=adsInfo?.let { AdsInformation(it.image, it.requestId, it.adsSource) }
            adsInformation?.let { adsListener?.onAdsDetailsReceived(it) }
        } else {
            val errorMsg = adsInformationResponse?.responseStatus?.result
            val errorCode = adsInformationResponse?.responseStatus?.code
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = errorMsg
            errorResponse.errorCode = errorCode
            adsListener?.onError(errorResponse)
        }
    }
}
