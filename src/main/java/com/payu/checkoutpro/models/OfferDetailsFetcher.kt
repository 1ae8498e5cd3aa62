/*
 * Fetches offers for the payment amount and user token, and stores them as OfferInfo models in
 * InternalConfig. execute starts V2ApiTask.getOffers and passes this object as both the offer
 * listener and the signature provider. When the task needs a signature, generateSignature keeps
 * the HashCompletionListener and installs a fresh HashParamsFactory with the signing string on
 * PaymentHelper. onHashGenerated then forwards a non-empty "get_all_offer_details" hash to that
 * kept listener, so generateSignature has to come first; an earlier hash meets a null listener and
 * is ignored. The response is copied field by field, the shared list in InternalConfig is
 * replaced, and OnFetchOffersDetailsListener is notified without arguments.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.models.DiscountDetailsofOffers
import com.payu.base.models.EMiOptionInOffers
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOptionOfferinfo
import com.payu.checkoutpro.factory.HashParamsFactory
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.india.Interfaces.FetchOfferDetailsListener
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Model.FetchOfferApiRequest
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams

class OfferDetailsFetcher(
    payuBizParams: PaymentParams?,
    paymentParams: PayUPaymentParams?,
    listener: Any?
) : QuickPayBaseTask(paymentParams, payuBizParams, listener), FetchOfferDetailsListener,
    HashGenerationListener {
    /**
     * Nullable at construction, but onFetchOfferDetailsResponse dereferences it with !!, so a null
     * listener fails only when the response arrives.
     */
    @JvmField
    val offersListener: OnFetchOffersDetailsListener?
    @JvmField
    var signatureListener: HashCompletionListener? = null
    /**
     * Kept so generateSignature can build a HashParamsFactory for these params.
     */
    @JvmField
    val paymentParams: PayUPaymentParams?
    override fun execute() {
        val fetchOfferApiRequest =
            FetchOfferApiRequest.Builder().setAmount(payuBizParams.amount.toDouble())
                .setUserToken(
                    payuBizParams.userToken
                ).build()
        // this fills two roles: it receives the offer response and it supplies the signature
        // through generateSignature.
        V2ApiTask(payuBizParams.key, config).getOffers(fetchOfferApiRequest, this, this)
    }

    override fun generateSignature(
        requestBody: HashMap<String, String>?,
        hashCompletionListener: HashCompletionListener?
    ) {
        // The listener is stored even when no signing string is present.
        signatureListener = hashCompletionListener
        // requestBody!! throws on a null map.
        val signingString = requestBody!!["signing_string"]
        // Without a "signing_string" entry, PaymentHelper.hashParamsFactory is left as it was.
        if (signingString != null) {
            val hashParamsFactory = HashParamsFactory(paymentParams)
            // This replaces the factory held statically in PaymentHelper, which every other user
            // of that field then sees.
            PaymentHelper.hashParamsFactory = hashParamsFactory
            hashParamsFactory.signingString = signingString
        }
    }

    override fun onFetchOfferDetailsResponse(payuResponse: PayuResponse?) {
        // The list is built and stored even for a null or empty response, so earlier offers are
        // replaced by an empty list.
        val payuOfferInfoArrayList = ArrayList<OfferInfo>()
        if (payuResponse != null && payuResponse.fetchofferDetails != null && payuResponse.fetchofferDetails.payuOfferList != null) {
            for (fetchOfferInfo in payuResponse.fetchofferDetails.payuOfferList) {
                var discountDetailsofOffers: DiscountDetailsofOffers? = null
                var paymentOptionOfferinfoArrayList: ArrayList<PaymentOptionOfferinfo>? = null
                var banksListForCards: ArrayList<PaymentOptionOfferinfo>? = null
                var networkListForCards: ArrayList<PaymentOptionOfferinfo>? = null
                var eMiOptionInOffersList: ArrayList<EMiOptionInOffers>? = null
                // Each offer without discount details gets null. maxDiscount, discount and
                // discountedAmount are converted to Double.
                if (fetchOfferInfo.discountDetails != null) {
                    discountDetailsofOffers = DiscountDetailsofOffers(
                        fetchOfferInfo.discountDetails.discountPercentage,
                        fetchOfferInfo.discountDetails.maxDiscount.toDouble(),
                        fetchOfferInfo.discountDetails.discountType,
                        fetchOfferInfo.discountDetails.discount.toDouble(),
                        fetchOfferInfo.discountDetails.discountedAmount.toDouble()
                    )
                }
                // run only groups the copying. The lists declared above are assigned inside it and
                // passed to OfferInfo afterwards.
                run {
                    // Null entries and entries whose paymentOptionName is exactly "emi" are
                    // dropped. Example: [card, emi, netbanking] gives [card, netbanking]. The list
                    // is created whenever the source is non-empty, so if every entry is filtered
                    // out the offer gets an empty list rather than null.
                    if (fetchOfferInfo.paymentOptionOfferinfolist != null && !fetchOfferInfo.paymentOptionOfferinfolist.isEmpty()) {
                        paymentOptionOfferinfoArrayList = ArrayList()
                        for (paymentOptionOfferinfo in fetchOfferInfo.paymentOptionOfferinfolist) {
                            if (paymentOptionOfferinfo != null && !paymentOptionOfferinfo.paymentOptionName.equals("emi")) {
                                paymentOptionOfferinfoArrayList.add(
                                    PaymentOptionOfferinfo(
                                        paymentOptionOfferinfo.title,
                                        paymentOptionOfferinfo.paymentCode,
                                        paymentOptionOfferinfo.paymentOptionName
                                    )
                                )
                            }
                        }
                    }
                    // A null or empty bank list gives the offer null, never an empty list. The
                    // inner check repeats the outer one.
                    if (fetchOfferInfo.banksListForCards != null && !fetchOfferInfo.banksListForCards.isEmpty()) {
                        banksListForCards = ArrayList()
                        if (fetchOfferInfo.banksListForCards != null && !fetchOfferInfo.banksListForCards.isEmpty()) {
                            for (paymentOptionOfferinfo in fetchOfferInfo.banksListForCards) {
                                banksListForCards.add(
                                    PaymentOptionOfferinfo(
                                        paymentOptionOfferinfo.title,
                                        paymentOptionOfferinfo.paymentCode,
                                        paymentOptionOfferinfo.paymentOptionName
                                    )
                                )
                            }
                        }
                    }
                    // Same rule as the bank list: a null or empty source gives null.
                    if (fetchOfferInfo.networkListForCards != null && !fetchOfferInfo.networkListForCards.isEmpty()) {
                        networkListForCards = ArrayList()
                        if (fetchOfferInfo.networkListForCards != null && !fetchOfferInfo.networkListForCards.isEmpty()) {
                            for (paymentOptionOfferinfo in fetchOfferInfo.networkListForCards) {
                                networkListForCards.add(
                                    PaymentOptionOfferinfo(
                                        paymentOptionOfferinfo.title,
                                        paymentOptionOfferinfo.paymentCode,
                                        paymentOptionOfferinfo.paymentOptionName
                                    )
                                )
                            }
                        }
                    }
                    // Each EMI entry is rebuilt with its own copied option list. The nested
                    // paymentOptionOfferinfoArrayList is iterated without a null check.
                    if (fetchOfferInfo.eMiOptionInOffersArrayList != null && !fetchOfferInfo.eMiOptionInOffersArrayList.isEmpty()) {
                        eMiOptionInOffersList = ArrayList()
                        if (fetchOfferInfo.eMiOptionInOffersArrayList != null && !fetchOfferInfo.eMiOptionInOffersArrayList.isEmpty()) {
                            for (eMIOptionInOffers in fetchOfferInfo.eMiOptionInOffersArrayList) {
                                val emiOfferinfoList = ArrayList<PaymentOptionOfferinfo>()
                                for (paymentOptionOfferinfo in eMIOptionInOffers.paymentOptionOfferinfoArrayList) {
                                    emiOfferinfoList.add(
                                        PaymentOptionOfferinfo(
                                            paymentOptionOfferinfo.title,
                                            paymentOptionOfferinfo.paymentCode,
                                            paymentOptionOfferinfo.paymentOptionName
                                        )
                                    )
                                }
                                eMiOptionInOffersList.add(
                                    EMiOptionInOffers(
                                        eMIOptionInOffers.bankCode,
                                        eMIOptionInOffers.emiType,
                                        emiOfferinfoList
                                    )
                                )
                            }
                        }
                    }
                }
                // minTxnAmount and maxTxnAmount are converted to Double. The four list fields keep
                // the null and empty rules applied above.
                payuOfferInfoArrayList.add(
                    OfferInfo(
                        fetchOfferInfo.type,
                        fetchOfferInfo.offerKey,
                        fetchOfferInfo.title,
                        fetchOfferInfo.description,
                        fetchOfferInfo.tnc,
                        fetchOfferInfo.tncLink,
                        fetchOfferInfo.minTxnAmount.toDouble(),
                        fetchOfferInfo.maxTxnAmount.toDouble(),
                        fetchOfferInfo.offerType,
                        fetchOfferInfo.validFrom,
                        fetchOfferInfo.validTo,
                        fetchOfferInfo.isNoCostEmi,
                        discountDetailsofOffers,
                        paymentOptionOfferinfoArrayList,
                        banksListForCards,
                        networkListForCards,
                        eMiOptionInOffersList
                    )
                )
            }
        }
        // Callers read the offers from this shared static field after the callback, since the
        // callback carries no data.
        InternalConfig.payuOfferArrayList = payuOfferInfoArrayList
        // Throws when the fetcher was built with a null listener.
        offersListener!!.onFetchOffersDetailsResponse()
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // The whole map, not just this entry, is passed on, and nothing happens when no signature
        // was requested yet.
        if (!TextUtils.isEmpty(hashMap["get_all_offer_details"])) {
            signatureListener?.onSignatureGenerated(hashMap)
        }
    }

    override fun getEventName(): String {
        // It must equal the key checked in onHashGenerated.
        return "get_all_offer_details"
    }

    init {
        // The cast allows null, but a non-null listener of another type throws here.
        offersListener = listener as OnFetchOffersDetailsListener?
        this.paymentParams = paymentParams
    }
}
