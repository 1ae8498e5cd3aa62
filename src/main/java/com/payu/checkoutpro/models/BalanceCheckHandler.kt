/*
 * Runs a check_balance web-service call once its hash arrives. onHashGenerated pulls the hash from
 * the map under the same key that getScreenName returns, and passes it to showScreen. showScreen
 * builds the post parameters and starts CheckBalanceTask with this object as its listener. The
 * task's answer goes straight to balanceCallback. If the parameters cannot be built, the handler
 * hides the progress dialog and reports the message through the fetch listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Interfaces.CheckBalanceListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.CheckBalanceTask
import com.payu.paymentparamhelper.PaymentParams

class BalanceCheckHandler(
    payuBizParams: PaymentParams,
    listener: Any?,
    private val balanceCallback: (payuResponse: PayuResponse) -> Unit,
    private val merchantVar1: String,
    payUbizApiLayer: PayUbizApiLayer
) : PaymentScreenHandler(payuBizParams, listener), CheckBalanceListener {

    /**
     * The cast runs at construction, so a listener of any other type fails here rather than on the
     * error path.
     */
    private val fetchListener = listener as OnFetchPaymentOptionsListener

    override fun showScreen(hash: String) {
        val webService = MerchantWebService()
        webService.key = payuBizParams.key
        webService.command = "check_balance"
        webService.var1 = merchantVar1
        webService.hash = hash
        val result = MerchantWebServicePostParams(webService).merchantWebServicePostParams

        // A code of 0 means the parameters were built, and result then holds the post data the
        // task sends.
        if (result.code == 0) {
            //Setting the result data in config object
            config.data = result.result
            config.fetchSodexoBalanceTimeout = 8000
            CheckBalanceTask(this).execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = result.result
            fetchListener.showProgressDialog(false)
            fetchListener.onError(errorResponse)
        }
    }

    override fun onCheckBalanceResponse(payuResponse: PayuResponse) = balanceCallback(payuResponse)

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // An absent or empty hash ends the flow silently, with no error callback.
        if (!TextUtils.isEmpty(hashMap["check_balance"]))
            showScreen(hashMap["check_balance"] ?: "")
    }

    override fun getScreenName(): String = "check_balance"
}
