/*
 * Turns a chosen payment option and its server hash into a payment screen. When a hash map
 * arrives, onHashGenerated takes the hash keyed by fragmentTag and passes it to createFragment.
 * createFragment branches on paymentType, copies the option's fields into the shared payuBizParams
 * and hands off to startPayment. startPayment builds the post data and shows one of three things:
 * the PhonePe SDK flow, a seamless PayUOtpAssist screen, or a custom browser fragment. Callers
 * must set paymentType, paymentOption and activity first, because every step reads these mutable
 * fields.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.graphics.Color
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.PostParams.PaymentPostParams
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.otpassist.PayUOtpAssist
import com.payu.otpassist.PayUOtpAssistConfig
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PostData
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import com.payu.phonepe.PhonePe
import com.payu.ui.SdkUiInitializer
import com.payu.checkoutpro.utils.ColorUtils2
import com.payu.checkoutpro.utils.CustomBrowserHelper
import com.payu.checkoutpro.utils.OtpAssistCallbackImpl
import com.payu.checkoutpro.utils.PaymentDefaults
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.PhonePeCallbackImpl
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Wraps one payment attempt. It keeps mutable selection state that createFragment and startPayment
 * read, and it writes into payuBizParams, which is shared with the base class.
 */
internal class MakePaymentApiObject(
    payuBizParams: PaymentParams,
    listener: Any?,
    val apiLayer: PayUbizApiLayer
) : FragmentTaskBase(payuBizParams, listener) {

    /**
     * Drives the branch in both createFragment and startPayment. If it is null, both fall into
     * their else branches and treat the option as a card.
     */
    var paymentType: PaymentType? = null
    var transactionListener: BaseTransactionListener? = null
    var paymentOption: PaymentOption? = null
    /**
     * Every path through startPayment except PPINTENT dereferences this with !!, so it must be set
     * before a hash arrives.
     */
    var activity: Activity? = null
    var toolbar: PayuToolbar? = null
    val logTag = "MakePaymentApiObject"
    /**
     * The cast throws if the listener is null or is not a BaseTransactionListener, so construction
     * fails early instead of at payment time.
     */
    init {
        this.transactionListener = listener as BaseTransactionListener
    }

    /**
     * Copies a new card's fields, the hash and any standing-instruction data into payuBizParams,
     * then starts the payment. EMI payments also come through here, so an EMIOption with a
     * non-empty PAN also gets its PAN copied.
     */
    fun makeCardPayment(cardOption: CardOption, hash: String?): Fragment? {
        payuBizParams.storeCard = if (cardOption.shouldSaveCard) 1 else 0
        payuBizParams.cardNumber = cardOption.cardNumber
        payuBizParams.nameOnCard = cardOption.nameOnCard
        payuBizParams.expiryMonth = cardOption.expiryMonth
        payuBizParams.expiryYear = cardOption.expiryYear
        payuBizParams.cvv = cardOption.cvv
        payuBizParams.cardName = cardOption.cardAlias
        payuBizParams.lookupId = cardOption.lookupId
        if (!(cardOption as? EMIOption)?.panNumber.isNullOrEmpty()) {
            payuBizParams.panNumber = cardOption.panNumber
        }
        payuBizParams.hash = hash
        // The card category and type for standing instructions come straight from the caller's SI
        // params here. The saved-card path in createFragment derives them from the card's BIN info
        // instead.
        apiLayer.payUPaymentParams.payUSIParams?.let { payUSIParams ->
            payuBizParams.siParams = buildSiParams(payUSIParams).apply {
                ccCardType = payUSIParams.ccCardType
                ccCategory = payUSIParams.ccCategory
            }
        }

        return startPayment(paymentOption = cardOption)
    }

    /**
     * Matches on prefix, not equality. For example, a code "HDFCCL" followed by any suffix returns
     * true, and a null code returns false. startPayment uses this as an alternative to the
     * supported-type check when deciding whether to open the OTP-assist screen.
     */
    fun isSpecialBank(bankCode: String?): Boolean {
        val specialBanks = arrayOf("HDFCCL", "ICICIC", "ZESTMON")
        for (specialBank in specialBanks) {
            if (bankCode?.startsWith(specialBank) == true) {
                return true
            }
        }
        return false
    }

    /**
     * A missing map, a missing key or an empty hash does nothing at all: no fragment is loaded and
     * no error is reported.
     */
    override fun onHashGenerated(hashMap: HashMap<String?, String?>?) {
        if (!hashMap?.get(fragmentTag).isNullOrEmpty()) {
            transactionListener?.loadNextState(createFragment(hashMap?.get(fragmentTag)))
        }
    }

    /**
     * Selects which hash in the generated map belongs to this payment. The standing-instruction
     * hash is used whenever SI params are configured.
     */
    override val fragmentTag: String
        get() = if (apiLayer.payUPaymentParams.payUSIParams != null) "si_payment_source" else "payment_source"

    /**
     * Each branch fills payuBizParams for its payment type and then calls startPayment. A branch
     * whose option lacks a string "bankCode" in otherParams leaves fragment null, so the caller
     * gets null and no payment starts.
     */
    override fun createFragment(hash: String?): Fragment? {
        // Split details are copied only when the list is non-empty, so an empty list leaves any
        // earlier value on payuBizParams untouched.
        if (apiLayer.payUPaymentParams.splitPaymentDetails != null && apiLayer.payUPaymentParams.splitPaymentDetails?.isNotEmpty() == true) {
            payuBizParams.splitPaymentDetails =
                apiLayer.payUPaymentParams.splitPaymentDetails
        }
        Log.d(logTag, "PaymentType =$paymentType")
        var fragment: Fragment? = null

        when (paymentType) {
            PaymentType.CARD -> {
                // A SavedCardOption is paid by token, so the raw card number is not copied. A new
                // card falls through to makeCardPayment.
                val savedCardOption = paymentOption
                if (savedCardOption is SavedCardOption) {
                    payuBizParams.cardToken = savedCardOption.cardToken
                    payuBizParams.cardName = savedCardOption.cardAlias
                    payuBizParams.expiryYear = savedCardOption.expiryYear
                    payuBizParams.expiryMonth = savedCardOption.expiryMonth
                    payuBizParams.cvv = savedCardOption.cvv
                    payuBizParams.lookupId = savedCardOption.lookupId
                    payuBizParams.hash = hash
                    apiLayer.payUPaymentParams.payUSIParams?.apply {
                        payuBizParams.siParams =
                            buildSiParams(this).apply {
                                ccCategory = savedCardOption.cardBinInfo?.cardType?.name


                                // Prefers the BIN's card category. Without one, the scheme enum is
                                // turned into its name, so a VISA scheme gives "VISA". A null or
                                // unlisted scheme gives "".
                                ccCardType = if (savedCardOption.cardBinInfo?.cardCategory != null) {
                                    savedCardOption.cardBinInfo?.cardCategory
                                } else when (savedCardOption.cardBinInfo?.cardScheme) {
                                    CardScheme.MAST -> "MAST"
                                    CardScheme.MAES -> "MAES"
                                    CardScheme.SMAE -> "SMAE"
                                    CardScheme.VISA -> "VISA"
                                    CardScheme.AMEX -> "AMEX"
                                    CardScheme.JCB -> "JCB"
                                    CardScheme.RUPAY -> "RUPAY"
                                    CardScheme.RUPAYCC -> "RUPAYCC"
                                    CardScheme.DINR -> "DINR"
                                    CardScheme.DISCOVER -> "DISCOVER"
                                    else -> ""
                                }
                            }
                    }
                    fragment = startPayment(paymentOption = savedCardOption)
                } else {
                    fragment = makeCardPayment(paymentOption as CardOption, hash)
                }
            }
            // These three types share one path: they need only a bank code. NEFTRTGS and other SI
            // payments also carry beneficiary account details.
            PaymentType.NB, PaymentType.NEFTRTGS, PaymentType.UPI_INTENT -> {
                val otherParamsMap = (paymentOption as PaymentOption).otherParams as? HashMap<String, Any>
                if (otherParamsMap != null && otherParamsMap.containsKey("bankCode")
                    && otherParamsMap["bankCode"] as? String? != null
                ) {
                    payuBizParams.bankCode = otherParamsMap["bankCode"] as? String?
                    payuBizParams.hash = hash
                    apiLayer.payUPaymentParams.payUSIParams?.let { payUSIParams ->
                        payuBizParams.siParams = buildSiParams(payUSIParams).apply {
                            val beneficiaryDetails = BeneficiaryDetails()
                            beneficiaryDetails.beneficiaryAccountNumber =
                                payUSIParams.beneficiaryDetail?.beneficiaryAccountNumber
                            beneficiaryDetails.beneficiaryIfsc =
                                payUSIParams.beneficiaryDetail?.beneficiaryIfsc
                            beneficiaryDetails.beneficiaryName =
                                payUSIParams.beneficiaryDetail?.beneficiaryName
                            beneficiaryDetails.verificationMode =
                                payUSIParams.beneficiaryDetail?.verificationMode
                            beneficiaryDetails.beneficiaryAccountType =
                                when (payUSIParams.beneficiaryDetail?.beneficiaryAccountType) {
                                    // Only the two known account types are mapped. Any other
                                    // value, or a missing beneficiary, leaves the type null.
                                    PayUBeneficiaryAccountType.CURRENT -> BeneficiaryAccountType.CURRENT
                                    PayUBeneficiaryAccountType.SAVINGS -> BeneficiaryAccountType.SAVINGS
                                    else -> null
                                }
                            beneficiarydetail = beneficiaryDetails
                        }
                    }
                    fragment =
                        startPayment(paymentOption = paymentOption as PaymentOption)
                }
            }
            PaymentType.UPI -> {
                val upiOption = paymentOption as UPIOption

                val bankCode = PaymentHelper.getStringFromMap(
                    "bankCode",
                    upiOption.otherParams as? HashMap<String, Any>
                )

                if (bankCode != null) {
                    payuBizParams.bankCode = bankCode
                    payuBizParams.hash = hash

                    // Not copying the VPA for TEZOMNI matters because startPayment picks the
                    // TEZOMNI post type only when payuBizParams.vpa is blank.
                    if (bankCode != "TEZOMNI") {
                        payuBizParams.vpa = upiOption.vpa
                    }

                    apiLayer.payUPaymentParams.payUSIParams
                        ?.let { payUSIParams ->
                            payuBizParams.siParams = buildSiParams(payUSIParams)
                        }

                    fragment = startPayment(paymentOption = upiOption)
                }
            }
            PaymentType.WALLET -> {
                val walletOption = paymentOption as WalletOption

                val bankCode = PaymentHelper.getStringFromMap(
                    "bankCode",
                    walletOption.otherParams as? HashMap<String, Any>
                )

                if (bankCode != null) {
                    payuBizParams.bankCode = bankCode
                    payuBizParams.hash = hash
                    // An empty phone number keeps whatever phone payuBizParams already holds.
                    if (walletOption.phoneNumber.isNotEmpty()) {
                        payuBizParams.phone = walletOption.phoneNumber
                    }
                    fragment = startPayment(paymentOption = walletOption)
                }
            }

            PaymentType.BNPL -> {
                // Unlike the other branches, BNPL does not cast to a subtype. It returns null
                // outright when no option is set.
                val bnplOption = paymentOption ?: return null
                val bankCode = PaymentHelper.getStringFromMap(
                    "bankCode",
                    bnplOption.otherParams as? HashMap<String, Any>
                )

                if (bankCode != null) {
                    payuBizParams.bankCode = bankCode
                    payuBizParams.hash = hash

                    if (bnplOption.phoneNumber.isNotEmpty()) {
                        payuBizParams.phone = bnplOption.phoneNumber
                    }

                    fragment = startPayment(paymentOption = bnplOption)
                }
            }

            PaymentType.EMI -> {
                // Continues only when otherParams is a map holding a string "bankCode". Otherwise
                // fragment stays null.
                if (paymentOption?.otherParams?.let { otherParams ->
                        (otherParams as? HashMap<String, Any?>)?.containsKey("bankCode") == true
                                && otherParams.get("bankCode") as? String? != null
                    } == true) {
                    // A LAZYPAY code, matched regardless of case, is sent as a plain bank-code
                    // payment and needs no card fields. startPayment maps it to the "lazypay" post
                    // type.
                    if ((paymentOption?.otherParams as? HashMap<String, Any?>)?.get("bankCode").toString().equals(
                            "LAZYPAY", true
                        )
                    ) {
                        payuBizParams.bankCode = (paymentOption?.otherParams as? HashMap<String, Any?>)?.get("bankCode") as? String?
                        payuBizParams.hash = hash
                        fragment = startPayment(paymentOption = paymentOption!!)
                    } else {
                        // Other EMI options are card payments. makeCardPayment copies the card
                        // fields and sets the hash, so that is not done here.
                        val emiOption = paymentOption as EMIOption
                        if ((emiOption.otherParams as? HashMap<String, Any?>)?.containsKey(
                                "bankCode"
                            ) == true &&
                            (emiOption.otherParams as? HashMap<String, Any?>)?.get("bankCode") as? String? != null
                        ) {
                            payuBizParams.bankCode =
                                (emiOption.otherParams as? HashMap<String, Any?>)?.get("bankCode") as? String?
                            fragment = makeCardPayment(emiOption, hash)
                        }
                    }
                }
            }

            PaymentType.SODEXO -> {
                val sodexoPaymentOption = paymentOption as SodexoCardOption

                val sodexoOtherParamsMap = sodexoPaymentOption.otherParams as? HashMap<String, Any>

                val bankCode = PaymentHelper.getStringFromMap(
                    "bankCode",
                    sodexoOtherParamsMap
                )

                // Card details are copied only for a new card. A saved card is identified by the
                // bank code alone.
                if (sodexoPaymentOption.isNewCard) {
                    payuBizParams.saveSodexoCard = if (sodexoPaymentOption.shouldSaveCard) 1 else 0
                    payuBizParams.cardNumber = sodexoPaymentOption.cardNumber
                    payuBizParams.expiryMonth = sodexoPaymentOption.expiryMonth
                    payuBizParams.expiryYear = sodexoPaymentOption.expiryYear
                    payuBizParams.cvv = sodexoPaymentOption.cvv
                    payuBizParams.cardName = sodexoPaymentOption.nameOnCard
                    payuBizParams.hash = hash
                }

                // Unlike the other branches, a missing bank code does not stop the payment here: a
                // null bankCode is written and startPayment still runs.
                payuBizParams.bankCode = bankCode
                payuBizParams.hash = hash
                if (sodexoPaymentOption.isNewCard) {
                    payuBizParams.sodexoSourceId = ""
                }

                fragment = startPayment(paymentOption = sodexoPaymentOption)

            }

            // Closed-loop wallets reuse SodexoCardOption and are identified by walletUrn instead
            // of card fields.
            PaymentType.CLOSED_LOOP_WALLET -> {
                val sodexoPaymentOption = paymentOption as SodexoCardOption

                val sodexoOtherParamsMap = sodexoPaymentOption.otherParams as? HashMap<String, Any>

                val bankCode = PaymentHelper.getStringFromMap(
                    "bankCode",
                    sodexoOtherParamsMap
                )

                payuBizParams.bankCode = bankCode
                payuBizParams.hash = hash
                payuBizParams.walletUrn = sodexoPaymentOption.walletUrn
                fragment = startPayment(paymentOption = sodexoPaymentOption)
            }

            else ->  fragment = makeCardPayment(paymentOption as CardOption, hash)
        }
        return fragment
    }

    /**
     * Builds a fresh SIParams on each call, converting the billing cycle, limit and rule through
     * PaymentHelper. Callers add type-specific fields through apply afterwards.
     */
    fun buildSiParams(payuSIParams: PayUSIParams): SIParams =
        SIParams().apply {
            free_trial = payuSIParams.isFreeTrial
            si_details = SIParamsDetails().apply {
                billingAmount = payuSIParams.billingAmount
                billingCurrency = payuSIParams.billingCurrency
                billingCycle = PaymentHelper.convertBillingCycle(payuSIParams.billingCycle)
                billingInterval = payuSIParams.billingInterval
                paymentStartDate = payuSIParams.paymentStartDate
                paymentEndDate = payuSIParams.paymentEndDate
                remarks = payuSIParams.remarks

                billingLimit = PaymentHelper.convertBillingLimit(payuSIParams.billingLimit)
                billingRule = PaymentHelper.convertBillingRule(payuSIParams.billingRule)
            }
        }

    /**
     * Builds post data for the current paymentType field, not for paymentOption.paymentType. It
     * returns null after an error, after handing off to PhonePe, or when the OTP-assist or browser
     * helpers return null.
     */
    fun startPayment(
        paymentOption: PaymentOption
    ): Fragment? {

        // These app-intent flows leave the current screen to another app, so no progress dialog is
        // shown for them.
        if (paymentOption.paymentType != PaymentType.UPI_INTENT
            && !payuBizParams.bankCode.equals("TEZ", ignoreCase = true)
            && !payuBizParams.bankCode.equals("PPINTENT", ignoreCase = true)) {
            transactionListener?.showProgressDialog(true)
        }


        Log.d(logTag, "PaymentType =$paymentType")
        // Each branch chooses the post-type string passed to PaymentPostParams. The result carries
        // code 0 on success and otherwise an error message in result.
        val postDataObject = when (paymentType) {
            PaymentType.CARD -> PaymentPostParams(payuBizParams, "CC").paymentPostParams
            PaymentType.NB -> PaymentPostParams(payuBizParams, "NB").paymentPostParams
            PaymentType.UPI_INTENT -> PaymentPostParams(payuBizParams, "INTENT").paymentPostParams
            PaymentType.NEFTRTGS -> PaymentPostParams(payuBizParams, "NEFTRTGS").paymentPostParams
            PaymentType.WALLET -> {
                // Only the OLAM wallet checks for the optional module. If the class cannot be
                // loaded, the wallet is posted with the generic "CASH" type instead of failing.
                val className = if ((payuBizParams.bankCode.equals("OLAM", ignoreCase = true))) ExternalModule.OLAMONEY.getClassName() else null
                var isModulePresent = false
                if (className?.isNotEmpty() == true) {
                    try {
                        PaymentHelper::class.java.classLoader?.loadClass(className)
                        isModulePresent = true
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
                if (isModulePresent) PayUOlaMoneyPaymentParams().getPaymentPostData(payuBizParams)
                else PaymentPostParams(payuBizParams, "CASH").paymentPostParams
            }
            PaymentType.UPI -> {
                var postData: PostData? = null
                // TEZ always uses its own type. TEZOMNI with a blank VPA uses its type only when
                // the phone is exactly ten digits, so "1234567890" qualifies but a phone with
                // "+91" in front falls back to "upi". Every other case also uses "upi".
                if (payuBizParams.bankCode.equals("TEZ", ignoreCase = true)) {
                    postData = PaymentPostParams(payuBizParams, "TEZ").paymentPostParams
                } else {
                    if (payuBizParams.bankCode.equals("TEZOMNI", ignoreCase = true) && (payuBizParams.vpa).isNullOrBlank()) {
                        val phone = payuBizParams.phone
                        //Regex for 10 digit mobile number
                        val phoneRegex = Pattern.compile("^\\d{10}$")
                        val isValidPhone = phoneRegex.matcher(phone).matches()
                        if (isValidPhone) postData = PaymentPostParams(payuBizParams, "TEZOMNI").paymentPostParams
                    }
                    if (postData == null) postData = PaymentPostParams(payuBizParams, "upi").paymentPostParams
                }
                postData
            }
            PaymentType.EMI -> {
                if (payuBizParams.bankCode.equals("LAZYPAY", ignoreCase = true))
                    PaymentPostParams(payuBizParams, "lazypay").paymentPostParams
                else
                PaymentPostParams(payuBizParams, "EMI").paymentPostParams
            }
            PaymentType.SODEXO -> PaymentPostParams(payuBizParams, "SODEXO").paymentPostParams
            PaymentType.CLOSED_LOOP_WALLET -> PaymentPostParams(payuBizParams, "clw").paymentPostParams
            PaymentType.BNPL -> PaymentPostParams(payuBizParams, "BNPL").paymentPostParams
            else -> PaymentPostParams(payuBizParams, "CC").paymentPostParams
        }


        // On success the post data is stored in config, which the PhonePe, OTP-assist and browser
        // paths all read.
        if (postDataObject?.code == 0) {
            config.data = postDataObject.result

            // The PhonePe SDK drives this flow itself and reports back through the callback, so no
            // fragment is returned.
            if (payuBizParams.bankCode.equals("PPINTENT", ignoreCase = true)) {
                val customBrowserHelper: CustomBrowserHelper = CustomBrowserHelper()
                val phonePeCallbackImpl = PhonePeCallbackImpl(customBrowserHelper, transactionListener)
                PhonePe.getInstance().makePayment(
                    phonePeCallbackImpl, activity, config.data, false, null
                )
                return null

            } else if (
                (
                        PaymentDefaults.getSupportedPaymentTypes().contains(paymentType)
                                || isSpecialBank(payuBizParams.bankCode)
                        )
                && payuBizParams.siParams == null
                && payuBizParams.lookupId.isNullOrEmpty()
                && ExternalModule.OTP_ASSIST.getClassName().takeIf { it.isNotEmpty() }
                    ?.let {
                        try {
                            PaymentHelper::class.java.classLoader?.loadClass(it)
                            true
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            false
                        }
                    } == true
            ) {
                // The OTP-assist screen is used only when the type is supported or the bank is
                // special, there is no SI and no lookupId, and the OTP-assist module class loads.
                // The progress dialog is hidden because that screen shows its own UI.
                transactionListener?.showProgressDialog(false)
                return PayUOtpAssist.openSeamless(
                    activity,
                    OtpAssistCallbackImpl(transactionListener, CustomBrowserHelper(), activity!!, paymentOption, config, toolbar, apiLayer.payUCheckoutProConfig, payuBizParams),
                    PayUOtpAssistConfig().apply {
                        this.setShouldAllowAutoSubmit(apiLayer.payUCheckoutProConfig.autoApprove)
                        this.setPostData(config.data)
                        this.setShouldShowMerchantSummary(false)
                        this.setMerchantLogo(
                            ContextCompat.getDrawable(
                                activity!!,
                                apiLayer.payUCheckoutProConfig.merchantLogo
                            )
                        )
                        this.setWaitingTime(apiLayer.payUCheckoutProConfig.waitingTime.toLong())
                        this.setMerchantResponseTimeout(apiLayer.payUCheckoutProConfig.merchantResponseTimeout.toLong())

                        // The configured primary color is applied only when it is non-empty and
                        // matches ColorUtils2.hexPattern, so Color.parseColor never sees an
                        // unchecked string. ColorUtils2.matcher is a shared field and is replaced
                        // on each call.
                        if (SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty().not()) {
                            ColorUtils2.matcher =
                                ColorUtils2.hexPattern.matcher(SdkUiInitializer.apiLayer?.config?.primaryColor)
                            //check the ColorCode is Valid or Not
                            if (ColorUtils2.matcher.matches()) {
                                this.setPrimaryColor(Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColor))
                            }
                        }
                    }
                )
            } else {
                // This fallback covers all remaining successful payments and returns a browser
                // fragment that loads config.data.
                return CustomBrowserHelper().createBrowserFragment(
                    activity!!,
                    paymentOption,
                    transactionListener,
                    config,
                    toolbar,
                    apiLayer.payUCheckoutProConfig,
                    payuBizParams
                )
            }
        } else {
            // A failed post-data build hides the dialog and passes the builder's message to
            // onError.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postDataObject?.result
            transactionListener?.showProgressDialog(false)
            transactionListener?.onError(errorResponse)
        }
        return null
    }


}
