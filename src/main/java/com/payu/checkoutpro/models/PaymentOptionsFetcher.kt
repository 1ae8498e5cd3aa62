/*
 * Loads the merchant's payment options through the "payment_related_details_for_mobile_sdk"
 * command. The constructor already shows a progress dialog. When the hash arrives, showScreen
 * builds the request and runs GetPaymentRelatedDetailsTask. onPaymentRelatedDetailsResponse passes
 * a SUCCESS response to PayUbizApiLayer.fetchCheckoutDetails and, when EMI is available, also
 * calls emiDetails. Every failure hides the progress dialog here and reports an ErrorResponse
 * through the listener's onError.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Interfaces.PaymentRelatedDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask
import com.payu.paymentparamhelper.PaymentParams

class PaymentOptionsFetcher(
    payuBizparams: PaymentParams?,
    listener: Any?,
    payUbizApiLayer: PayUbizApiLayer?
) : PaymentScreenHandler(payuBizparams, listener), PaymentRelatedDetailsListener {
    /**
     * Assigned in init with a non-null cast, so the null checks below never see null unless it is
     * reassigned later.
     */
    @JvmField
    var paymentOptionsListener: OnFetchPaymentOptionsListener? = null
    /**
     * When null, a successful response triggers neither checkout nor EMI handling from this class.
     */
    @JvmField
    var apiLayer: PayUbizApiLayer? = null
    override fun showScreen(hash: String) {
        if (paymentOptionsListener != null) {
            // The dialog was already shown in init, so it is shown a second time here.
            paymentOptionsListener!!.showProgressDialog(true)
        }
        val merchantWebService = MerchantWebService()
        merchantWebService.setKey(payuBizParams.key)
        merchantWebService.command = "payment_related_details_for_mobile_sdk"
        // Missing user credentials are sent as "default".
        merchantWebService.var1 =
            if (payuBizParams.userCredentials == null) "default" else payuBizParams.userCredentials
        merchantWebService.hash = hash
        val postParams = MerchantWebServicePostParams(merchantWebService)
            .getMerchantWebServicePostParams()
        // A non-zero code means the post body could not be built. result carries the message, and
        // no task is started.
        if (postParams.code == 0) {
            config.data = postParams.result
            val getPaymentRelatedDetailsTask = GetPaymentRelatedDetailsTask(this)
            getPaymentRelatedDetailsTask.execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParams.result
            // The progress dialog is hidden before the error is reported.
            if (paymentOptionsListener != null) paymentOptionsListener!!.showProgressDialog(false)
            if (paymentOptionsListener != null) paymentOptionsListener!!.onError(errorResponse)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>?) {
        if (!TextUtils.isEmpty(hashMap!!["payment_related_details_for_mobile_sdk"])) {
            // The hash is looked up under the same key that getScreenName() returns.
            showScreen(hashMap["payment_related_details_for_mobile_sdk"]!!)
        }
    }

    override fun onPaymentRelatedDetailsResponse(payuResponse: PayuResponse?) {
        // status is null when the response or its responseStatus is null.
        val status =
            if (payuResponse != null && payuResponse.responseStatus != null) payuResponse.responseStatus.status else null
        // The null-safe equals returns false for a null status, so a missing status takes the
        // error branch. The match ignores case, so "success" passes.
        if (status.equals("SUCCESS", ignoreCase = true)) {
            if (apiLayer != null) {
                // The listener is dereferenced with !!, and the checkout details are handled
                // before the EMI request.
                apiLayer!!.fetchCheckoutDetails(payuResponse!!, paymentOptionsListener!!)
            }
            // EMI details are requested only on success, and only when the response reports EMI as
            // available.
            if (payuResponse != null && payuResponse.isEmiAvailable) {
                if (apiLayer != null) {
                    apiLayer!!.emiDetails(null)
                }
            }
        } else {
            val errorResponse = ErrorResponse()
            // Without a responseStatus, both errorMessage and errorCode stay null.
            errorResponse.errorMessage =
                if (payuResponse != null && payuResponse.responseStatus != null) payuResponse.responseStatus.result else null
            errorResponse.errorCode =
                if (payuResponse != null && payuResponse.responseStatus != null) payuResponse.responseStatus.code else null
            if (paymentOptionsListener != null) paymentOptionsListener!!.showProgressDialog(false)
            if (paymentOptionsListener != null) paymentOptionsListener!!.onError(errorResponse)
        }
    }

    override fun getScreenName(): String {
        return "payment_related_details_for_mobile_sdk"
    }

    init {
        // A null listener, or one of another type, throws here.
        paymentOptionsListener = listener as OnFetchPaymentOptionsListener
        apiLayer = payUbizApiLayer
        // Progress shows as soon as the fetcher is built, before any hash or request exists.
        paymentOptionsListener!!.showProgressDialog(true)
    }
}
