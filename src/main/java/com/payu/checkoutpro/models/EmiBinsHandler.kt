/*
 * Fetches the card BINs that are eligible for EMI and attaches them to the EMI options already
 * built in PaymentModeBuilder. When the hash for eligibleBinsForEMI arrives, showScreen sets the
 * in-progress flag on the shared PayUbizApiLayer and runs EligibleBinsForEMITask. The reply
 * arrives in onEligibleBinsForEMIApiResponse, which clears that flag and writes each bank's BINs
 * into the matching EMIOption objects in place. The list then goes to the listener, or an error
 * goes out through notifyError. isEligibleBinsApiResponseReceived is set only when options are
 * actually delivered.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.EligibleBinsForEMIApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.EligibleBinsForEMITask
import com.payu.paymentparamhelper.PaymentParams

internal class EmiBinsHandler (payuBizParams: PaymentParams,listener:Any?,private val apiLayer: PayUbizApiLayer
               ) : PaymentScreenHandler(payuBizParams,listener),EligibleBinsForEMIApiListener{
    var emiListener: OnEmiDetailsListener?
    override fun getScreenName(): String {
        return "eligibleBinsForEMI"
    }

    override fun showScreen(hash: String) {
        emiListener?.showProgressDialog(true)
        // This is set before the post body is built, and each path clears it again: the
        // build-failure branch here, or the response callback.
        apiLayer.isEmiDetailsApiInProgress = true
        val postData = MerchantWebService()
        postData.key = payuBizParams.key
        postData.command = getScreenName()
        postData.var1 = "default"
        postData.hash = hash
        val merchantWebServicePostParams = MerchantWebServicePostParams(postData)
        val postParamsResponse = merchantWebServicePostParams.merchantWebServicePostParams
        if (postParamsResponse.code == 0) {
            config.data = postParamsResponse.result
            val eligibleBinsForEMITask = EligibleBinsForEMITask(this)
            eligibleBinsForEMITask.execute(config)
        } else {
            apiLayer.isEmiDetailsApiInProgress = false
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParamsResponse.result
            emiListener?.showProgressDialog(false)
            emiListener?.onError(errorResponse)
        }
    }

    override fun onEligibleBinsForEMIApiResponse(eligibleBinsForEMIApiResponse: PayuResponse?) {
        apiLayer.isEmiDetailsApiInProgress = false
        // This stays null unless four things hold: the reply succeeded, backend options exist,
        // eligible bins are flagged and every mode has a bank list. A null value leads to error
        // 111 below.
        var emiOptions: ArrayList<PaymentOption>? = null
        if (eligibleBinsForEMIApiResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            val emiOptionsFromBackend = PaymentModeBuilder.emiOptions
            if (emiOptionsFromBackend != null && null != eligibleBinsForEMIApiResponse && eligibleBinsForEMIApiResponse.isEligibleEmiBinsAvailable) {
                val eligibleEmiBins = eligibleBinsForEMIApiResponse.eligibleEmiBins
                // options are returned only if every EMI mode carries a bank list
                var hasBankLists = true
                // The EMIOption objects are changed in place, so the shared PaymentModeBuilder
                // list itself gains the supported BINs. A bank with no match in eligibleEmiBins
                // keeps its earlier supportedBins.
                for (emiMode in emiOptionsFromBackend) {
                    val bankList = emiMode.optionList
                    // One mode without banks stops the scan and yields error 111, although the
                    // modes scanned before it have already been updated.
                    if (bankList.isNullOrEmpty()) {
                        hasBankLists = false
                        break
                    }
                    for (bank in bankList) {
                        val cardList = bank.optionList
                        // A bank with no cards is skipped; the mode's remaining banks are still
                        // scanned.
                        if (cardList.isNullOrEmpty()) {
                            continue
                        }
                        for (card in cardList) {
                            // Entries that are not EMIOption are skipped without raising an error.
                            val emiOption = card as? EMIOption ?: continue
                            val emiBinsForBank = PaymentHelper.getEligibleEmiBinsForBank(emiOption.bankShortName, eligibleEmiBins)
                            if (emiBinsForBank != null) {
                                emiOption.supportedBins = emiBinsForBank.cardBins
                            }
                        }
                    }
                }
                if (hasBankLists) {
                    // The list is read again from PaymentModeBuilder, so the listener receives the
                    // same list that was just updated.
                    emiOptions = PaymentModeBuilder.emiOptions
                }
            }
            // This covers both null and an empty list. For example, a success with
            // isEligibleEmiBinsAvailable false reports code 111 with the unavailable-option
            // message from resources.
            if (emiOptions.isNullOrEmpty()) {
                notifyError(111, apiLayer.context.getString(R.string.payu_this_payment_option_currently_unavailable))
            } else {
                apiLayer.isEligibleBinsApiResponseReceived = true
                emiListener?.emiDetailsReceived(emiOptions)
                emiListener?.showProgressDialog(false)
            }
        } else {
            val errorCode = eligibleBinsForEMIApiResponse?.responseStatus?.code
            val result = eligibleBinsForEMIApiResponse?.responseStatus?.result
            notifyError(errorCode, result)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        if (!TextUtils.isEmpty(hashMap["eligibleBinsForEMI"])) {
            val hashValue = hashMap["eligibleBinsForEMI"]
            showScreen(hashValue!!)
        }
    }

    /**
     * This is the shared failure path: it hides the dialog before onError and passes the code and
     * message through unchanged, nulls included.
     */
    fun notifyError(errorCode: Int?, result: String?) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = result
        errorResponse.errorCode = errorCode
        emiListener?.showProgressDialog(false)
        emiListener?.onError(errorResponse)
    }

    init {
        emiListener = if (listener is OnEmiDetailsListener) {
            listener
        } else {
            null
        }
    }
}
