/*
 * Deletes a saved tokenised card and reports the result to an OnDeleteSavedOptionListener. When
 * onHashGenerated receives the hash for the delete_payment_instrument command, showScreen builds
 * the merchant web service post body. It then starts DeleteTokenisedCardTask with this object as
 * the callback, and the reply arrives in onDeleteTokenisedCardResponse. The progress dialog is
 * turned on before the request and turned off on each outcome that reaches the listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.india.Interfaces.DeleteTokenisedCardApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.DeleteTokenisedCardTask
import com.payu.paymentparamhelper.PaymentParams

internal class DeleteCardHandler(
    payuBizParams: PaymentParams,
    listener: Any?
) : PaymentScreenHandler(payuBizParams, listener), DeleteTokenisedCardApiListener {
    private val deleteListener: OnDeleteSavedOptionListener?
    override fun getScreenName(): String {
        return "delete_payment_instrument"
    }

    override fun showScreen(hash: String) {
        if (deleteListener != null) {
            deleteListener.showProgressDialog(true)
        }
        val postData = MerchantWebService()
        postData.key = payuBizParams.key
        postData.command = getScreenName()
        // The card to delete is identified by the user credentials in var1 together with the token
        // in var2.
        postData.var1 = payuBizParams.userCredentials
        postData.var2 = payuBizParams.cardToken
        postData.hash = hash
        val merchantWebServicePostParams = MerchantWebServicePostParams(postData)
        val postParamsResponse = merchantWebServicePostParams.merchantWebServicePostParams
        // A non-zero code means the post body could not be built; its result becomes the error
        // message, and no network call is made.
        if (postParamsResponse.code == 0) {
            config.data = postParamsResponse.result
            val deleteTokenisedCardTask = DeleteTokenisedCardTask(this)
            deleteTokenisedCardTask.execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParamsResponse.result
            deleteListener?.showProgressDialog(false)
            deleteListener?.onError(errorResponse)
        }
    }

    override fun onDeleteTokenisedCardResponse(deleteCardApiResponse: PayuResponse?) {
        val status = deleteCardApiResponse?.responseStatus?.status
        // A null response or status fails this check, and the error branch then reports a null
        // code and a null message.
        if (status.equals("SUCCESS", ignoreCase = true)) {
            deleteListener?.onDeletedSuccessfully()
            deleteListener?.showProgressDialog(false)
        } else {
            val errorCode = deleteCardApiResponse?.responseStatus?.code
            val result = deleteCardApiResponse?.responseStatus?.result
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = result
            errorResponse.errorCode = errorCode
            deleteListener?.showProgressDialog(false)
            deleteListener?.onError(errorResponse)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        // An empty or missing hash for this command is ignored, so no request is sent and the
        // listener is never called.
        if (!TextUtils.isEmpty(hashMap[getScreenName()])) {
            showScreen(hashMap[getScreenName()]!!)
        }
    }

    init {
        deleteListener = if (listener is OnDeleteSavedOptionListener) {
            listener
        } else {
            null
        }
    }
}
