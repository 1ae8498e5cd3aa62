/*
 * Fetches checkout details for the current payment session and turns the reply into the payment
 * options shown to the user. A hash arrives through onHashGenerated under the key
 * "get_checkout_details". showScreen sends a merchant web service request with that hash and
 * checkoutVar1 through GetPaymentInstrumentTask, which answers through onCheckoutDetailsResponse.
 * On success, category lists are filtered and unsupported UPI options dropped. PaymentModeBuilder
 * and InternalConfig, both shared static state, are then filled before apiLayer shows quick
 * options and runs balance checks. Failures at either stage reach the
 * OnFetchPaymentOptionsListener after the progress dialog is hidden.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentState
import com.payu.checkoutpro.R
import com.payu.checkoutpro.handlers.PaymentCategoryFilter
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutProConfigHelper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentInstrumentTask
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

class CheckoutDetailsFetcher(
    private val payuResponse: PayuResponse,
    private val apiLayer: PayUbizApiLayer,
    payuBizParams: PaymentParams?,
    private val checkoutVar1: String,
    transactionListener: Any?
) : PaymentScreenHandler(payuBizParams, transactionListener), CheckoutDetailsListener {

    /**
     * The object from getListener() is cast once at construction, so anything that is not an
     * OnFetchPaymentOptionsListener makes construction fail with ClassCastException.
     */
    private val paymentOptionsListener: OnFetchPaymentOptionsListener = getListener() as OnFetchPaymentOptionsListener

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // Only a non-empty hash under the screen-name key goes on to the request; with a missing
        // or empty entry nothing is sent and no listener is called.
        if (!TextUtils.isEmpty(hashMap?.get(getScreenName()))) {
            showScreen(hashMap?.get(getScreenName())!!)
        }
    }

    /**
     * Used both as the key into the generated hash map and as the same command string sent in
     * showScreen.
     */
    override fun getScreenName(): String {
        return "get_checkout_details"
    }

    override fun showScreen(hash: String) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = payuBizParams.key
        merchantWebService.command = "get_checkout_details"
        merchantWebService.var1 = checkoutVar1
        merchantWebService.hash = hash

        // The builder returns a code and a result: with code 0 the result is the post body, and
        // any other code carries an error text in result.
        val postData = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        if (postData.code == 0) {
            config.data = postData.result
            // Passing this as the CheckoutDetailsListener routes the reply to
            // onCheckoutDetailsResponse.
            GetPaymentInstrumentTask(this).execute(config)
        } else {
            ErrorResponse().errorMessage = postData.result
            // When the post data cannot be built, the listener still gets the lists already held
            // in PaymentModeBuilder, with the quick-options flag set to false.
            paymentOptionsListener.showProgressDialog(false)
            paymentOptionsListener.onQuickOptionsFetched(PaymentModeBuilder.lastPaymentModes, false)
            paymentOptionsListener.onMoreOptionsFetched(PaymentModeBuilder.paymentModes)
        }
    }

    override fun onCheckoutDetailsResponse(payuResponse: PayuResponse?) {
        // The status check ignores case and is null-tolerant, so a null response or status falls
        // to the final else branch.
        if ("SUCCESS".equals(payuResponse?.responseStatus?.status, ignoreCase = true)) {

            apiLayer.checkoutAPICompleted = true

            // Each category whose availability flag is true is passed to PaymentCategoryFilter
            // together with the PaymentState names allowed for it; unavailable categories are left
            // untouched.
            payuResponse?.apply {

                if (isCCEmiAvailable) {
                    PaymentCategoryFilter.filterByCategory(ccemi, PaymentState.CardTenureEligibility.name)
                }

                if (isDCEmiAvailable) {
                    PaymentCategoryFilter.filterByCategory(dcemi, PaymentState.CardnumMobileTenureEligibility.name, PaymentState.CardMobileTenureEligibility.name)
                }

                if (isCardLessEmiAvailable) {
                    PaymentCategoryFilter.filterByCategory(cardlessemi, PaymentState.CardnumTenureEligibility.name, PaymentState.MobileEligibility.name, PaymentState.MobilePanTenureEligibility.name)
                }

                if (isCashCardAvailable) PaymentCategoryFilter.filterByCategory(cashCard, PaymentState.Default.name, PaymentState.MobileEligibility.name)

                if (isSodexoAvailable) PaymentCategoryFilter.filterByCategory(mealCard, PaymentState.FullCard.name)

                if (isSIBankListAvailable) PaymentCategoryFilter.filterByCategory(siBankList, PaymentState.Default.name, PaymentState.BankDetails.name)

                if (isUPIAvailableFoSI) PaymentCategoryFilter.filterByCategory(standingInstructions, PaymentState.Default.name, PaymentState.INTENT.name, PaymentState.VPAEligibility.name)

                // The UPI-type options are not filtered by state but cleared to null entirely when
                // isSupportedUpi rejects them.
                if (isGenericIntentAvailable && !PaymentCategoryFilter.isSupportedUpi(genericIntent)) { genericIntent = null }

                if (isUpiAvailable && !PaymentCategoryFilter.isSupportedUpi(upi)) { upi = null }

                if (isGoogleTezOmniAvailable && !PaymentCategoryFilter.isSupportedUpi(googleTezOmni)) { googleTezOmni = null }

                if (isBnplAvailable) PaymentCategoryFilter.filterByCategory(bnpl, PaymentState.MobileEligibility.name)

                if (isClosedLoopWalletPayAvailable) PaymentCategoryFilter.filterByCategory(closedLoopWallet, PaymentState.Default.name)
            }

            // If the config API has not finished, any config saved on the device is applied to the
            // current checkout pro config before payment modes are built.
            if (!apiLayer.configAPICompleted) {
                val context = apiLayer.context
                val checkoutProConfig = apiLayer.payUCheckoutProConfig

                val savedConfig = CheckoutProConfigHelper.getSavedConfig(context)
                if (savedConfig != null) {
                    CheckoutProConfigHelper.applyConfig(savedConfig, checkoutProConfig)
                }
            }

            // These shared builder fields are assigned before createPaymentModes runs; isEnforced
            // is reset to false on every successful fetch.
            PaymentModeBuilder.allowedPaymentIds = payuResponse?.downIssuingBanks
            PaymentModeBuilder.isEnforced = false

            if (payuResponse != null) {
                PaymentModeBuilder.retryCount = payuResponse.merchantInfo?.retryCount
                PaymentModeBuilder.createPaymentModes(apiLayer, payuResponse)
                // Payment details handed in at construction, not the checkout response
                PaymentModeBuilder.createSavedCardModes(this.payuResponse)

                // The ads and quick-pay flags change only when merchantParamInfo exists, otherwise
                // InternalConfig keeps its earlier values, while logo and oneClickPayBankCodes are
                // overwritten even with null.
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.isAdsEnabled = it.isAdsEnabled
                }
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.isQuickPayEnabled = it.isQuickPayEnabled
                }
                InternalConfig.logo = payuResponse.merchantInfo?.logo
                InternalConfig.oneClickPayBankCodes = payuResponse.merchantInfo?.oneClickPayBankCodes

                // The progress dialog is hidden before quick options are shown and the balance
                // checks start.
                paymentOptionsListener.showProgressDialog(false)

                apiLayer.showQuickOption(paymentOptionsListener)
                apiLayer.checkBalanceForSodexoApiObject(payuResponse,paymentOptionsListener)

                // walletIdentifier is stored only when present, before the closed-loop wallet
                // balance check that follows.
                payuResponse?.merchantInfo?.walletIdentifier?.let {
                    InternalConfig.walletIdentifier =
                        it
                }

                apiLayer.checkBalanceForClosedLoopWalletApiObject(payuResponse, paymentOptionsListener)

            } else {
                // The message comes from app resources and the error code is deliberately null.
                val errorMessage = apiLayer.context.getApplicationContext().getString(R.string.empty_response_message)
                paymentOptionsListener.onError(ErrorResponse().apply {
                    this.errorMessage = errorMessage
                    this.errorCode = null
                })
            }
        } else {
            // Message and code are copied from the response status; both are null when the
            // response itself is null.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse?.responseStatus?.result
            errorResponse.errorCode = payuResponse?.responseStatus?.code

            paymentOptionsListener.showProgressDialog(false)
            paymentOptionsListener.onError(errorResponse)
        }
    }

}
