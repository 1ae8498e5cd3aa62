/*
 * Fetches quick-pay options for a user and turns the response into a QuickOptionsModel for the
 * listener. execute builds a QuickPayRequest from payuBizParams and userDetails and hands it to
 * V2ApiTask, passing this object as both listener arguments. When generateSignature is called, it
 * stores the completion listener and installs a HashParamsFactory carrying the signing string on
 * PaymentHelper. onHashGenerated later forwards a hash map with a quickPayEvent entry through that
 * stored listener. onQuickPayResponse merges saved options with kept wallet and Sodexo modes, maps
 * recommended options through PaymentModeBuilder's option cache, and reports either success or an
 * error.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.RECoverter.SavedCardConverter
import com.payu.checkoutpro.RECoverter.SavedUpiConverter
import com.payu.checkoutpro.factory.HashParamsFactory
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPayRequest
import com.payu.india.Model.QuickPay.RecommendedOptions
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.models.QuickOptionsModel

/**
 * quickPayListener is handed to the base class and also receives onSuccess and onError directly.
 * payUPaymentParams seeds each HashParamsFactory that generateSignature creates.
 */
class QuickPayHandler(
    payuBizParams: PaymentParams,
    val payUPaymentParams: PayUPaymentParams,
    val userDetails: HashMap<String, String>,
    val quickPayListener: OnGVQuickPayListener
) : QuickPayBaseTask(payUPaymentParams, payuBizParams, quickPayListener),
    HashGenerationListener, GlobalVaultListener {

    /**
     * Set by generateSignature and read by onHashGenerated. Until the first generateSignature call
     * it is null, so generated hashes are dropped.
     */
    var hashCompletionListener: HashCompletionListener? = null
    val TAG = "v"
    /**
     * Copies the response status result and code into an ErrorResponse. Both stay null when
     * responseStatus is null.
     */
    fun notifyError(payuResponse: PayuResponse) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = payuResponse.responseStatus?.result
        errorResponse.errorCode = payuResponse.responseStatus?.code
        quickPayListener.onError(errorResponse)
    }

    /**
     * The same literal key that onHashGenerated checks in the hash map, so the two strings must
     * stay equal.
     */
    override fun getEventName(): String {
        return "quickPayEvent"
    }

    override fun execute() {
        Log.d(TAG, " callApi")
        // userDetails should hold mobileNumber and userToken. A missing key passes null to the
        // builder. The request id is a fixed string sent on every call.
        val quickPayRequest =
            QuickPayRequest.Builder()
                .setAmount(payuBizParams.amount.toDouble())
                .setPhone(userDetails["mobileNumber"])
                .setUserToken(userDetails["userToken"])
                .setEmail(payuBizParams.email)
                .setRequestId("123122323")
                .setRequestType("quickpay").build()


        // This object is passed as both listener arguments; it implements generateSignature and
        // onQuickPayResponse from those interfaces.
        V2ApiTask(payuBizParams.key, config)
            .getQuickPayOptions(quickPayRequest, this, this)
    }

    override fun generateSignature(
        data: HashMap<String, String>,
        hashCompletionListener: HashCompletionListener
    ) {
        // Stored before the signing_string check, so the listener is kept even when data has no
        // signing string.
        this.hashCompletionListener = hashCompletionListener
        // Without signing_string, no factory is created and PaymentHelper keeps whatever
        // hashParamsFactory it already had.
        data["signing_string"]?.let {
            val hashParamsFactory = HashParamsFactory(payUPaymentParams)
            // Replaces the static PaymentHelper.hashParamsFactory for every later reader, so it
            // signs with this request's signing string.
            PaymentHelper.hashParamsFactory = hashParamsFactory
            hashParamsFactory.signingString = it
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // Only maps with a non-empty quickPayEvent value are forwarded. TextUtils.isEmpty treats
        // null and "" alike, so all other hashes are ignored.
        if (!TextUtils.isEmpty(hashMap["quickPayEvent"])) {
            hashCompletionListener?.onSignatureGenerated(hashMap)
        }
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(TAG, "payuResponse test $payuResponse")

        // The status is compared case-insensitively. A null responseStatus makes this check false,
        // and the else branch reports an error.
        if (payuResponse.responseStatus?.status.equals(
                "SUCCESS",
                true
            )
        ) {

            // Starts from the stored last modes but keeps only closed-loop wallet and Sodexo
            // entries. Saved options from this response replace all the other stored modes.
            val lastPaymentModes = ArrayList<PaymentMode>()
            val storedModes = PaymentModeBuilder.lastPaymentModes
            if (storedModes != null) {
                for (mode in storedModes) {
                    if (mode.type === PaymentType.CLOSED_LOOP_WALLET || mode.type === PaymentType.SODEXO) {
                        lastPaymentModes.add(mode)
                    }
                }
            }
            val savedOptionsList = payuResponse.savedOption
            if (savedOptionsList != null && savedOptionsList.isNotEmpty()) {


                for (savedOption in savedOptionsList) {
                    val paymentMode = PaymentMode()
                    // cc and dc both map to CARD. Any other type is matched against PaymentType
                    // names after uppercasing, so nb becomes NB, and an unknown type leaves type
                    // null.
                    paymentMode.type =
                        if (savedOption.paymentType == "cc" || savedOption.paymentType == "dc")
                            PaymentType.CARD
                        else
                            PaymentType.values().find { it.name == savedOption.paymentType.uppercase() }
                    // Types other than NB, CARD and UPI, including a null type, get no
                    // optionDetail here but are still added to lastPaymentModes below.
                    when (paymentMode.type) {
                        PaymentType.NB -> run {
                            val paymentOption = PaymentOption()
                            val options: ArrayList<PaymentOption> = ArrayList()
                            paymentOption.bankName = savedOption.pgTitle
                            val otherParams: HashMap<String, Any> = HashMap()
                            // Marks the option as net banking and carries the saved ibiboCode as
                            // its bankCode.
                            otherParams["pg"] =
                                "nb"
                            otherParams["bankCode"] = savedOption.ibiboCode
                            paymentOption.otherParams = otherParams
                            // Inverts the saved option's isPgUP flag, so a gateway that is not up
                            // shows the bank as down.
                            paymentOption.isBankDown = !savedOption.isPgUP
                            paymentOption.paymentType = PaymentType.NB
                            paymentOption.subText = savedOption.pgDetails
                            options.add(paymentOption)
                            paymentMode.optionDetail = options
                        }
                        PaymentType.CARD -> run {
                            paymentMode.optionDetail = SavedCardConverter.convert(savedOption)
                        }
                        PaymentType.UPI -> {
                            paymentMode.optionDetail = SavedUpiConverter.convert(savedOption)
                        }
                        else -> {}
                    }
                    // Every saved mode is flagged as a global vault mode, whatever its type.
                    paymentMode.isGlobalVaultPaymentMode = true
                    lastPaymentModes.add(paymentMode)
                }


            }

            // Overwrites the shared PaymentModeBuilder.lastPaymentModes even when no saved options
            // arrived; in that case only the kept wallet and Sodexo modes remain.
            PaymentModeBuilder.lastPaymentModes = lastPaymentModes

            val quickOptionsModel = QuickOptionsModel()
            quickOptionsModel.quickOptionsList = lastPaymentModes;

            val recommendedOptionsList: List<RecommendedOptions>? =
                payuResponse.recommendedOptions
            if (recommendedOptionsList != null && recommendedOptionsList.isNotEmpty()) {
                val recommendedOptions = payuResponse.recommendedOptions
                val recommendedPaymentModes = ArrayList<PaymentMode>()
                if (recommendedOptions.isNotEmpty()) {

                    for (recommendedOption in recommendedOptions) {
                        val paymentMode = PaymentMode()

                        // Same type mapping as for saved options, applied to paymode.
                        paymentMode.type =
                            if (recommendedOption.paymode == "cc" || recommendedOption.paymode == "dc")
                                PaymentType.CARD
                            else
                                PaymentType.values()
                                    .find { it.name == recommendedOption.paymode.uppercase() }
                        // The literal strings NA and null count as absent and leave name unset.
                        // The same rule applies to msg and l1OptionSubText below.
                        if (recommendedOption.title.equals("NA").not() && recommendedOption.title.equals(
                                "null"
                            ).not()
                        ) {
                            paymentMode.name = recommendedOption.title
                        }
                        if (recommendedOption.msg.equals("NA")
                                .not() && recommendedOption.msg.equals("null")
                                .not()
                        ) {
                            paymentMode.l1OptionSubText = recommendedOption.msg
                        }
                        // Each branch looks up the cached option by ibiboCode and keeps it only
                        // when its otherParams holds a non-empty bankCode. For example, a cached
                        // NB option with an empty bankCode yields an empty list.
                        when (paymentMode.type) {
                            PaymentType.CARD -> {
                                val paymentOptions: ArrayList<PaymentOption> = ArrayList()
                                // A missing cache map or a missing entry gives null here, which
                                // leaves paymentOptions empty.
                                val cardOption =
                                    PaymentModeBuilder.paymentOptionCache[PaymentType.CARD]?.get(
                                        recommendedOption.ibiboCode
                                    ) as CardOption?
                                val otherParams = cardOption?.otherParams as? HashMap<String, Any>
                                if (otherParams != null) {
                                    val bankCode = otherParams["bankCode"] as String?
                                    if (bankCode != null && bankCode.isNotEmpty()) {
                                        paymentOptions.add(cardOption)
                                    }
                                }
                                paymentMode.optionDetail = paymentOptions
                            }
                            PaymentType.NB -> {
                                val paymentOptions: ArrayList<PaymentOption> = ArrayList()
                                val paymentOption =
                                    PaymentModeBuilder.paymentOptionCache[PaymentType.NB]?.get(
                                        recommendedOption.ibiboCode
                                    ) as PaymentOption?
                                if (paymentOption != null) {
                                    // Repeats the cache lookup already held in paymentOption to
                                    // reach its otherParams.
                                    val otherParams =
                                        (PaymentModeBuilder.paymentOptionCache[PaymentType.NB]?.get(
                                            recommendedOption.ibiboCode
                                        ) as PaymentOption?)?.otherParams as? HashMap<String, Any>
                                    val bankCode =
                                        if (otherParams != null) otherParams["bankCode"] as String? else null
                                    if (bankCode != null && bankCode.isNotEmpty()) {
                                        paymentOptions.add(paymentOption)
                                    }
                                }
                                paymentMode.optionDetail = paymentOptions
                            }
                            PaymentType.UPI -> {
                                val paymentOptions: ArrayList<PaymentOption> = ArrayList()
                                val paymentOption =
                                    PaymentModeBuilder.paymentOptionCache[PaymentType.UPI]?.get(
                                        recommendedOption.ibiboCode
                                    ) as UPIOption?
                                if (paymentOption != null) {
                                    val otherParams = paymentOption.otherParams as? HashMap<String, Any>
                                    if (otherParams != null) {
                                        val bankCode = otherParams["bankCode"] as String?
                                        if (bankCode != null && bankCode.isNotEmpty()) {
                                            paymentOptions.add(paymentOption)
                                        }
                                    }
                                }
                                paymentMode.optionDetail = paymentOptions
                            }
                            PaymentType.WALLET -> {
                                val paymentOptions: ArrayList<PaymentOption> = ArrayList()
                                val paymentOption =
                                    PaymentModeBuilder.paymentOptionCache[PaymentType.WALLET]?.get(
                                        recommendedOption.ibiboCode
                                    ) as WalletOption?
                                if (paymentOption != null) {
                                    val otherParams =
                                        paymentOption.otherParams as? HashMap<String, Any>
                                    if (otherParams != null) {
                                        val bankCode =
                                            otherParams["bankCode"] as String?
                                        if (bankCode != null && bankCode.isNotEmpty()) {
                                            paymentOptions.add(paymentOption)
                                        }
                                    }
                                }
                                paymentMode.optionDetail = paymentOptions
                            }
                            PaymentType.BNPL -> {
                                val paymentOptions: ArrayList<PaymentOption> = ArrayList()
                                val bnplOptions =
                                    PaymentModeBuilder.paymentOptionCache[PaymentType.BNPL]
                                if (bnplOptions != null) {
                                    val bnplOption =
                                        bnplOptions[recommendedOption.ibiboCode] as BnplOption?

                                    bnplOption?.let {
                                        // Eligibility from the response is set on the clone, so
                                        // this assignment does not touch the cached BnplOption.
                                        val clone = it.clone() as BnplOption
                                        clone.isEligible = recommendedOption.eligibilityCheck
                                        val otherParams = clone.otherParams as? HashMap<String, Any>
                                        if (otherParams != null) {
                                            val bankCode =
                                                otherParams["bankCode"] as String?
                                            if (bankCode != null && bankCode.isNotEmpty()) {
                                                paymentOptions.add(clone)
                                            }
                                        }
                                    }
                                }
                                paymentMode.optionDetail = paymentOptions
                            }
                            else -> {}
                        }
                        // Set before the emptiness check, so it applies to every recommended mode
                        // that is kept.
                        paymentMode.isGlobalVaultPaymentMode = true
                        val paymentOptionDetail = paymentMode.optionDetail
                        // Recommended modes with an empty option list are dropped; this includes
                        // every type not handled above. Saved modes are kept even when empty.
                        if (paymentOptionDetail != null && paymentOptionDetail.isNotEmpty()) {
                            recommendedPaymentModes.add(paymentMode)
                        }
                    }
                }
                // Assigned only when the response has recommended options; otherwise the model
                // keeps its default list.
                quickOptionsModel.recommendedOptionsList = recommendedPaymentModes
            }


            // Success needs at least one last mode or one recommended mode. For example, a SUCCESS
            // response with no saved options, no kept stored modes and every recommendation
            // dropped still goes to notifyError.
            if (lastPaymentModes.isEmpty() && quickOptionsModel.recommendedOptionsList.isNullOrEmpty()) {
                notifyError(payuResponse)
            } else {
                quickPayListener.onSuccess(quickOptionsModel)
            }

        } else {
            // Any status other than SUCCESS, in any letter case, is reported through onError.
            notifyError(payuResponse)
        }
    }

}
