/*
 * Runs the lookup call for multi-currency card payments and stores its details for payment mode
 * building. onHashGenerated takes the signature under "lookup_api_hash" and showScreen sends the
 * lookup request through LookupTask, which replies via onLookupApiResponse. apiLayer's
 * isLookupApiInProgress is set before the call and cleared on reply. If a payment was started
 * meanwhile, the stored payment model and toolbar are used to resume it. Failures reset the MCP
 * flags on apiLayer. Signature errors go to the transaction listener and other errors go to the
 * lookup listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.LookupApiListener
import com.payu.india.Model.LookupRequest
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.LookupTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer
import java.util.HashMap

class LookupApiHandler(
    payuBizParams: PaymentParams?,
    private val transactionListener: BaseTransactionListener?,
    private val apiLayer: PayUbizApiLayer,
    private val merchantOrderId:String,
    private val cardOption: CardOption,
    private val merchantAccessKey:String,
    private val currency:String,
    lookupApiListener: Any?
) : PaymentScreenHandler(payuBizParams,lookupApiListener), LookupApiListener {
    /**
     * The lookupApiListener argument must be an OnLookupApiListener, or construction fails with
     * ClassCastException.
     */
    private var lookupListener: OnLookupApiListener = lookupApiListener as OnLookupApiListener

    override fun showScreen(hash: String) {

        apiLayer.isLookupApiInProgress = true
        val baseApiLayer: BaseApiLayer? = SdkUiInitializer.apiLayer
        var postData:String? = null

        // The amount sent is the order amount plus the card's additional charge, for example
        // "1000.00" with a charge of 12.5 gives 1012.5, and no bin info gives 1000.0; a missing or
        // non-numeric amount leaves totalAmount null.
        val originalAmount = baseApiLayer?.payUPaymentParams?.amount
        var totalAmount:Double? = null
        val orderAmount:Double? = originalAmount?.toDoubleOrNull()
        if (orderAmount != null) {
            totalAmount = orderAmount + (cardOption.cardBinInfo?.additionalCharge ?: 0.0)
        }

        try {
            val lookupRequest: LookupRequest = LookupRequest.LookupApiRequestBuilder().setAmount(totalAmount.toString())
                .setCurrency(currency)
                .setMerchantAccessKey(merchantAccessKey)
                .setMerchantOrderId(merchantOrderId)
                .setProductType(LookupRequest.ProductType.MCP)
                .setSignature(hash)
                .build()

            postData = lookupRequest.prepareJSON()
            config.data = postData
            LookupTask(this).execute(config)
        } catch (e: Exception) {
            apiLayer.resetMcpFlags()
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = e.message
            transactionListener?.showProgressDialog(false)
            lookupListener.onError(errorResponse)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap.get(getScreenName()))) {
            showScreen(hashMap[getScreenName()]!!)
        }
    }

    override fun getScreenName(): String {
        return "lookup_api_hash"
    }

    override fun onLookupApiResponse(payuResponse: PayuResponse?) {
        // Cleared before the status check so the flag is reset on success and on failure alike.
        apiLayer.isLookupApiInProgress = false

        if ("SUCCESS".equals(payuResponse?.responseStatus?.status, ignoreCase = true)) {

            // The lookup details are stored in the shared builder before the lookup listener is
            // told the call finished.
            PaymentModeBuilder.lookupDetails = payuResponse?.lookupDetails

            transactionListener?.showProgressDialog(false)
            lookupListener.onLookupApiCalled()

            val paymentModel = apiLayer.mcpPaymentModel
            val toolbar = apiLayer.mcpToolbar

            // A payment requested while the lookup was running is resumed only when both the
            // stored model and the stored toolbar exist.
            if (apiLayer.isMakePaymentCalled && paymentModel != null && toolbar != null) {
                apiLayer.updatePaymentState(paymentModel, toolbar)
            }

        } else {

            apiLayer.resetMcpFlags()

            // Only failures that carry a result message produce an error callback.
            if (payuResponse?.responseStatus?.result != null) {
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = payuResponse.responseStatus?.result
                errorResponse.errorCode = payuResponse.responseStatus?.code

                // Signature mismatch or code 18 goes to the transaction listener, other errors to the lookup listener
                if ("Signature Mismatched".equals(payuResponse.responseStatus?.result, ignoreCase = true) || payuResponse.responseStatus?.code == 18) {
                    transactionListener?.showProgressDialog(false)
                    transactionListener?.onError(errorResponse)
                } else {
                    transactionListener?.showProgressDialog(false)
                    lookupListener.onError(errorResponse)
                }
            }
        }
    }

}
