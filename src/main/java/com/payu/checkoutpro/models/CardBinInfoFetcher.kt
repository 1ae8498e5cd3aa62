/*
 * Looks up a card's details from its BIN and reports them to an OnCardBinInfoListener.
 * onHashGenerated passes the "getBinInfo" hash to showScreen, which builds a merchant web-service
 * request and runs BinInfoTask; the task's result comes back through onBinInfoApiResponse. That
 * callback builds a CardBinInfo from the response, and also from shared state in
 * PaymentModeBuilder (payuResponse for charges and GST, emiOptions for the EMI match). The SI flag
 * set at construction adds var5 to the request and changes when the bank-down status is filled in.
 */
package com.payu.checkoutpro.models

import android.content.Context
import android.text.TextUtils
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.R
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.BinInfoApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.BinInfoTask
import com.payu.paymentparamhelper.PaymentParams

class CardBinInfoFetcher(
    @JvmField val context: Context?,
    payuBizparams: PaymentParams?,
    listener: Any?,
    isSIMode: Boolean
) : PaymentScreenHandler(payuBizparams, listener), BinInfoApiListener {
    /**
     * Taken from isSIMode at construction. When true, the request also sends var5 = "1", and
     * isBankDown is looked up only for cards that support SI.
     */
    @JvmField
    var siMode: Boolean
    /**
     * Gets every outcome: onError when the request cannot be built, and onCardBinInfo with a value
     * or null once the API answers.
     */
    @JvmField
    var binInfoListener: OnCardBinInfoListener
    override fun showScreen(hash: String) {
        val merchantWebService = MerchantWebService()
        merchantWebService.setKey(payuBizParams.key)
        merchantWebService.command = "getBinInfo"
        merchantWebService.var1 = "1"
        // The BIN comes from the payment params, so it must be set before the hash arrives.
        merchantWebService.var2 = payuBizParams.cardBin
        if (siMode) merchantWebService.var5 = "1"
        merchantWebService.hash = hash
        val postParams = MerchantWebServicePostParams(merchantWebService)
            .getMerchantWebServicePostParams()
        // A non-zero code means the post body could not be built and result holds the message. The
        // error is then reported without any network call.
        if (postParams.code == 0) {
            // config comes from the base handler, and BinInfoTask reads the post body from its
            // data.
            config.data = postParams.result
            val binInfoTask = BinInfoTask(this)
            binInfoTask.execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParams.result
            binInfoListener.onError(errorResponse)
        }
    }

    override fun onBinInfoApiResponse(payuResponse: PayuResponse?) {
        // A null response, or one without card information, is reported as onCardBinInfo(null),
        // not through onError.
        if (payuResponse != null && payuResponse.isCardInformationAvailable) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.isDomestic = payuResponse.cardInformation.isDomestic
            cardBinInfo.cardScheme =
                PaymentHelper.getCardScheme(payuResponse.cardInformation.cardType)
            cardBinInfo.cardType =
                PaymentHelper.getCardType(payuResponse.cardInformation.cardCategory)
            cardBinInfo.issuingBank = payuResponse.cardInformation.issuingBank
            // Charges and GST use the payment-options response held in PaymentModeBuilder, not
            // this BIN response. cardScheme and cardType are assigned first so those helpers can
            // read them.
            cardBinInfo.additionalCharge =
                PaymentHelper.getAdditionalCharge(cardBinInfo, PaymentModeBuilder.payuResponse)
            cardBinInfo.gst = PaymentHelper.getGst(cardBinInfo, PaymentModeBuilder.payuResponse)
            cardBinInfo.isSiSupported = payuResponse.cardInformation.isSiSupported
            // In SI mode a card without SI support keeps CardBinInfo's default isBankDown. Outside
            // SI mode the issuing bank is always checked.
            if (siMode) {
                if (cardBinInfo.isSiSupported) cardBinInfo.isBankDown =
                    PaymentHelper.isBankDown(cardBinInfo.issuingBank)
            } else {
                cardBinInfo.isBankDown = PaymentHelper.isBankDown(cardBinInfo.issuingBank)
            }
            // cardCategory receives the raw cardType string from the response, while cardType
            // above was mapped from cardCategory.
            cardBinInfo.cardCategory = payuResponse.cardInformation.cardType
            val features = HashMap<String, Any>()
            features["payment_type"] = PaymentType.CARD.name
            // Null type or scheme is sent as an empty string so the map never holds null.
            features["card_type"] = cardBinInfo.cardType?.name ?: ""
            features["card_scheme"] = cardBinInfo.cardScheme?.name ?: ""
            // The allowed-mode check is skipped when cardType is null, so message stays unset for
            // such cards.
            if (cardBinInfo.cardType != null && !PaymentHelper.isPaymentModeAllowed(features)) {
                // With a null context the message becomes null even for a disallowed mode.
                cardBinInfo.message = context?.getString(R.string.payu_payment_mode_is_not_allowed)
            }
            val emiOptions = PaymentModeBuilder.emiOptions
            var emiOptionCurrent: EMIOption? = null
            // Find the credit card EMI option offered by the card's issuing bank
            if (emiOptions != null && !emiOptions.isEmpty()) {
                // Groups that are not an EMIOption, or whose emiType is not CC, are skipped. The
                // labelled break stops at the first matching option overall.
                outer@ for (groupOption in emiOptions) {
                    val emiOptionGroup =
                        groupOption as? EMIOption
                    if (emiOptionGroup?.emiType == EmiType.CC) {
                        for (emiOption in groupOption.optionList.orEmpty()) {
                            val paymentOption = emiOption as? EMIOption ?: continue
                            // The match is exact and case-sensitive: "HDFC" does not match "hdfc".
                            if (paymentOption.bankShortName?.equals(cardBinInfo.issuingBank) == true) {
                                emiOptionCurrent = paymentOption
                                break@outer
                            }
                        }
                    }
                }
            }
            // Stays null when no credit card EMI option names the issuing bank.
            cardBinInfo.emiOption = emiOptionCurrent
            binInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            binInfoListener.onCardBinInfo(null)
        }
    }

    /**
     * hashMap!! throws if the map is null. An empty or missing hash does nothing, so the listener
     * is never called.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>?) {
        // The hash is read under the key that getScreenName() returns.
        if (!TextUtils.isEmpty(hashMap!!["getBinInfo"])) {
            showScreen(hashMap["getBinInfo"]!!)
        }
    }

    override fun getScreenName(): String {
        return "getBinInfo"
    }

    init {
        // The cast is unchecked for type, so a listener that is not an OnCardBinInfoListener, or
        // is null, throws here.
        binInfoListener = listener as OnCardBinInfoListener
        siMode = isSIMode
    }
}
