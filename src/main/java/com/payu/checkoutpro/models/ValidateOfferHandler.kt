/*
 * Validates an offer against the current payment details and forwards the result to an
 * OnValidateOfferListener. execute builds the request from payuBizParams and hands V2ApiTask this
 * object as both the result listener and the signature generator. generateSignature stores the
 * completion listener and, when a signing string arrives, replaces the HashParamsFactory that
 * PaymentHelper holds. A hash delivered later to onHashGenerated under the validate_offer_details
 * key is then passed to that stored listener. onValiDateOfferResponse converts the SDK response
 * into ValidateOfferInfo.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.ValidateofferDetail
import com.payu.base.models.ValidateofferDiscount
import com.payu.checkoutpro.factory.HashParamsFactory
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Interfaces.ValidateOfferApiListener
import com.payu.india.Model.PaymentDetailsForOffer
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.UserDetailsForOffer
import com.payu.india.Model.ValidateOfferRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams

class ValidateOfferHandler(
    payuBizParams: PaymentParams,
    val payUPaymentParams: PayUPaymentParams,
    listener: Any?
) : QuickPayBaseTask(payUPaymentParams, payuBizParams, listener), ValidateOfferApiListener,
    HashGenerationListener {
    /**
     * The cast runs at construction, so a listener of any other type fails before any request is
     * sent.
     */
    private val validateOfferListener = listener as OnValidateOfferListener
    /**
     * Set only by generateSignature; until then onHashGenerated forwards nothing.
     */
    var hashCompletionListener: HashCompletionListener? = null
    /**
     * Payment details, user details, amount and offer key all come from payuBizParams. The nested
     * builders must finish before the outer request is built.
     */
    override fun execute() {
        val paymentDetails = PaymentDetailsForOffer.Builder().setCategory(payuBizParams.category)
            .setPaymentCode(payuBizParams.paymentCode).setVpa(payuBizParams.vpa)
            .setCardNumber(payuBizParams.cardNumber).setCardToken(payuBizParams.cardToken)
            .setCardTokenType(payuBizParams.cardTokenType).build()
        val userDetailsForOffer =
            UserDetailsForOffer.Builder().setEmail(payuBizParams.email).setPhoneNo(payuBizParams.phone)
                .setUserToken(payuBizParams.userToken).build()
        val validateOfferRequest =
            ValidateOfferRequest.Builder().setAmount(payuBizParams.amount).setOfferKey(payuBizParams.offerKey)
                .setPaymentDetails(paymentDetails).setuserDetails(userDetailsForOffer).build()
        V2ApiTask(payuBizParams.key, config).validateOffers(validateOfferRequest, this, this)
    }

    override fun generateSignature(
        hashGenerationParams: HashMap<String, String?>,
        hashCompletionListener: HashCompletionListener
    ) {
        // Kept so that onHashGenerated can complete the signature once the hash comes back.
        this.hashCompletionListener = hashCompletionListener
        // Without a signing_string entry, the listener is still stored, but PaymentHelper keeps
        // its previous factory, which is shared by every caller of PaymentHelper.
        hashGenerationParams["signing_string"]?.let {
            PaymentHelper.hashParamsFactory = HashParamsFactory(
                payUPaymentParams
            ).apply { signingString = it }
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // The whole map is forwarded, but only when it holds a non-empty hash under the event-name
        // key.
        if (!TextUtils.isEmpty(hashMap[getEventName()]))
            hashCompletionListener?.onSignatureGenerated(hashMap)
    }

    /**
     * A null response or missing details reports null. If details exist but carry no offer info,
     * the result is reported with a null offer detail. Discount fields may each be null, and
     * numeric values are converted to Double.
     */
    override fun onValiDateOfferResponse(payuResponse: PayuResponse?) {
        // A null response and a response without details both end in the null report at the
        // bottom.
        val validateofferDetails = payuResponse?.validateOfferDetails
        if (validateofferDetails != null) {
            val offerDetail = validateofferDetails
            // Because let also runs on null, a ValidateofferDiscount is always built, with every
            // field null when there is no discount.
            val specificDiscount = offerDetail.validateOfferdiscount.let {
                ValidateofferDiscount(
                    it?.offerKey,
                    it?.offerType,
                    it?.discount?.toDouble(),
                    it?.discountedAmount?.toDouble(),
                    it?.discountType
                )
            }
            // Without offer info the result is reported with no offer detail
            offerDetail.validateOfferInfo?.let { info ->
                ValidateofferDetail(
                    info.offerKey,
                    info.offerType,
                    info.title,
                    info.description,
                    info.validFrom,
                    info.validTo,
                    info.tnc,
                    info.tncLink,
                    info.discountType,
                    info.offerPercentage,
                    info.maxDiscountPerTxn,
                    info.minTxnAmount,
                    info.maxTxnAmount,
                    info.status,
                    info.isNce,
                    info.disallowTransactionInvalidOffer
                )
            }
                .let { details ->
                    validateOfferListener.onValidateOfferResponse(
                        ValidateOfferInfo(
                            offerDetail.mid,
                            offerDetail.amount.toDouble(),
                            offerDetail.paymentCode,
                            offerDetail.isValid,
                            specificDiscount,
                            details
                        )
                    )
                }
        } else {
            validateOfferListener.onValidateOfferResponse(null)
        }
    }

    /**
     * This same string is the key onHashGenerated checks before completing the signature.
     */
    override fun getEventName(): String = "validate_offer_details"
}
