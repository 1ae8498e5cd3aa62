/*
 * Builds the payment modes and the selectable options inside each one for the checkout screen,
 * from a PayuResponse and the state held in this singleton object. createPaymentModes is the entry
 * point. It picks the enabled mode types, optionally reorders them with the merchant's configured
 * order, and hands each type to an add*Modes helper. Each helper turns response details into
 * PaymentOption objects through createOption. The standing-instruction flag, enforcement maps and
 * paymentParams are read from fields, so they must be set before building. createSavedCardModes
 * separately builds saved-card, meal card and closed-loop wallet modes, and each builder refreshes
 * its entry in paymentOptionCache.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.payu.assetprovider.enums.ImageType
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Model.Bnpl
import com.payu.india.Model.Emi
import com.payu.india.Model.LookupDetails
import com.payu.india.Model.PayUEmiTenures
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

internal object PaymentModeBuilder {

    /**
     * When true, the builders read the standing-instruction availability flags and bank lists.
     * Wallet, EMI, NEFT/RTGS, BNPL and meal card modes are skipped, and the merchant's mode order
     * is ignored. It is set through setStandingInstructionMode.
     */
    var isStandingInstruction: Boolean = false
    /**
     * Holds the same list that the latest createPaymentModes call returned.
     */
    var paymentModes: ArrayList<PaymentMode>? = null
    /**
     * The saved-mode list from the previous complete createSavedCardModes run. Its leading entries
     * are checked so the closed-loop wallet and meal card modes are not added again when they
     * already head it.
     */
    var lastPaymentModes: ArrayList<PaymentMode>? = null
    /**
     * Replaced on every createPaymentModes call. The default arguments of createUpiOption and
     * createUpiIntentOption read it, and createSodexoMode and createClosedLoopWalletMode take
     * bank-down, charge and tax values from it rather than from their parameter.
     */
    var payuResponse: PayuResponse? = null
    var isEnabled: Boolean = true
    var lookupDetails: LookupDetails? = null
    var selectedPosition: Int = -1
    /**
     * The merchant's retry count; each failure while retries are left offers the options again.
     */
    var retryCount: Int? = null
        set(value) {
            field = value
            // A null retry count resets the selected position to -1. Otherwise the position takes
            // the count itself, so retryCount = 2 gives selectedPosition = 2.
            selectedPosition = value ?: -1
        }
    var cachedFlag: Boolean = false
    var cachedIndex: Int = -1
    var cachedMap: HashMap<String, Any?> = HashMap()
    var cachedList: ArrayList<PaymentMode>? = null
    var cachedOptions: ArrayList<PaymentOption>? = null
    var cachedDetails: ArrayList<PaymentDetails>? = null
    var cachedResponse: PayuResponse? = null
    var allowedPaymentIds: ArrayList<String>? = null
    /**
     * When true, every default mode type counts as enabled. Enforcement maps are not applied by
     * setEmiOptionList or filterByEnforcedIbiboCode, apiLayer is not replaced, and the per-card
     * enablement check in createSavedCardModes is bypassed.
     */
    var isEnforced: Boolean = false
    /**
     * Its amount string is parsed as a double by the amount checks and the EMI and BNPL range
     * checks. A non-numeric amount makes those checks treat the amount as missing.
     */
    var paymentParams: PaymentParams? = null
    /**
     * The meal card mode is added to the saved modes only when this is non-empty.
     */
    var sodexoNumber: String? = null
    /**
     * Each map carries a "payment_type" name and an optional "enforce_ibiboCode" string of codes
     * joined by "|". When any map is present, the merchant's mode order is not applied.
     */
    var enforceIbiboMaps: ArrayList<HashMap<String, String>>? = null
        private set
    var emiOptions: ArrayList<PaymentOption>? = null
    var bnplOptions: ArrayList<PaymentOption>? = null
    /**
     * Read by createSavedCardModes and createClosedLoopWalletMode for the "walletUrn" additional
     * parameter. createPaymentModes replaces it only when not enforced.
     */
    var apiLayer: PayUbizApiLayer? = null
    /**
     * Maps a payment type to its options keyed by bank code, or by "UPI" for the collect option.
     * Each builder replaces its own type's entry whenever it runs, so the entries reflect the
     * latest build.
     */
    var paymentOptionCache: HashMap<PaymentType, HashMap<String, Any>> = hashMapOf()


    /**
     * Returns the ordered modes with their options. For a null response it reports the
     * empty-response error and returns an empty list. The result is also stored in paymentModes,
     * and an error is reported when the first mode has no options, though the list is still
     * returned.
     */
    fun createPaymentModes(
        apiLayer: PayUbizApiLayer,
        payuResponse: PayuResponse?
    ): ArrayList<PaymentMode>? {
        val paymentModes: ArrayList<PaymentMode> = ArrayList<PaymentMode>()
        val mContext = apiLayer.context.applicationContext
        if (payuResponse == null) {
            showError(apiLayer, mContext.getString(R.string.empty_response_message))
            return paymentModes
        }
        var orderedPaymentModes: ArrayList<PaymentMode>? = null

        // The merchant's preferred order of modes, which may contain specific L1 entries that
        // carry a paymentId.
        if (apiLayer.payUCheckoutProConfig.paymentModesOrder != null) {
            orderedPaymentModes = apiLayer.payUCheckoutProConfig.paymentModesOrder
        }

        // Under enforcement an earlier layer is kept, so later readers of apiLayer still see the
        // one from the earlier build.
        if (!isEnforced) {
            this.apiLayer = apiLayer
        }

        this.payuResponse = payuResponse
        // Standing-instruction checkout always uses the default order.
        if (isStandingInstruction) {
            orderedPaymentModes = null
        }
        var enabledPaymentOptions = ArrayList<PaymentMode>()

        // This fixed sequence is the display order when no merchant order applies.
        // PaymentType.SODEXO has no branch in the dispatch loop below; the meal card enters the
        // list through addSodexoMode instead.
        val defaultPaymentModes: ArrayList<PaymentMode> = ArrayList()
        defaultPaymentModes.add(PaymentMode(PaymentType.CARD))
        defaultPaymentModes.add(PaymentMode(PaymentType.NB))
        defaultPaymentModes.add(PaymentMode(PaymentType.UPI))
        defaultPaymentModes.add(PaymentMode(PaymentType.WALLET))
        defaultPaymentModes.add(PaymentMode(PaymentType.EMI))
        defaultPaymentModes.add(PaymentMode(PaymentType.NEFTRTGS))
        defaultPaymentModes.add(PaymentMode(PaymentType.SODEXO))
        defaultPaymentModes.add(PaymentMode(PaymentType.BNPL))

        for (paymentMode in defaultPaymentModes) {
            val paymentModeParams = hashMapOf<String, Any?>(
                "payment_type" to paymentMode.type?.name,
            )

            // A default type is kept when PaymentHelper reports its "payment_type" as enabled, or
            // when enforcement is on. Each default here has a type, so the null test never passes
            // for them.
            if (paymentMode.type == null || PaymentHelper.isPaymentModeEnabled(
                    paymentModeParams
                ) || isEnforced
            ) {
                enabledPaymentOptions.add(paymentMode)
            }
        }

        // Merchant ordering applies only to a non-empty order with no enforcement maps. Entries
        // without a type are dropped. Entries without a paymentId are kept as they are. Entries
        // with a paymentId are expanded by addModeForType into zero or one L1 mode.
        if (orderedPaymentModes != null && orderedPaymentModes.size != 0 && enforceIbiboMaps.isNullOrEmpty()) {
            val tempOrderedPaymentModes: ArrayList<PaymentMode> = ArrayList()
            for (orderedPayment in orderedPaymentModes) {
                if (orderedPayment.type == null) {
                    continue
                }
                if (orderedPayment.paymentId.isNullOrEmpty()) {
                    tempOrderedPaymentModes.add(orderedPayment)
                } else {
                    addModeForType(
                        mContext,
                        orderedPayment.paymentId!!,
                        orderedPayment.type!!,
                        tempOrderedPaymentModes,
                        payuResponse
                    )
                }

            }

            // Enabled defaults that are not already in the ordered list are appended after it.
            // contains relies on PaymentMode equality.
            for (enabledMode in enabledPaymentOptions) {
                if (!tempOrderedPaymentModes.contains(enabledMode)) {
                    tempOrderedPaymentModes.add(enabledMode)
                }
            }

            enabledPaymentOptions = ArrayList()
            // Duplicates are removed by (type, paymentId), keeping the first occurrence. For
            // example, an order of [UPI, CARD] yields UPI, CARD, then NB, WALLET, EMI and the
            // remaining enabled defaults.
            val seen = HashSet<Pair<PaymentType?, String?>>()
            val finalUniqueList = ArrayList<PaymentMode>()
            for (item in tempOrderedPaymentModes) {
                if (seen.add(
                        Pair(
                            item.type,
                            item.paymentId
                        )
                    )
                ) {
                    finalUniqueList.add(item)
                }
            }

            enabledPaymentOptions.addAll(finalUniqueList)
        }
        val amount = paymentParams?.amount?.toDoubleOrNull()
        // && binds tighter than ||, so this fires for a missing or non-numeric amount, or for an
        // amount below 1 when net banking is not available for standing instructions. It only
        // reports the error; building continues.
        if (amount == null || amount < 1 && !payuResponse.isNBAvailableFoSI) {

            val baseTransactionListener = apiLayer.baseTransactionListener

            baseTransactionListener?.showProgressDialog(false)

            baseTransactionListener?.onError(ErrorResponse().apply {
                errorMessage =
                    mContext.getString(R.string.payu_please_check_the_transaction_amount)
            })
        }
        // The meal card L1 mode is appended to the list being iterated, not to the result. It has
        // type L1_OPTION, so the loop below adds it after every other entry.
        if (payuResponse.isSodexoAvailable && !isStandingInstruction) {
            addSodexoMode(payuResponse, enabledPaymentOptions)
        } else {
            val amount = paymentParams?.amount?.toDoubleOrNull()
            if (amount == null || amount < 1 && !payuResponse.isNBAvailableFoSI) {
                this.showError(
                    apiLayer,
                    mContext.getString(R.string.payu_please_check_the_transaction_amount)
                )
            }
        }
        // Each helper appends at most one mode, and only when the response makes that type
        // available. Types without a branch add nothing.
        for (paymentMode in enabledPaymentOptions) {
            when (paymentMode.type) {
                PaymentType.CARD -> addCardModes(mContext, payuResponse, paymentModes)


                // L1 entries, from the merchant order or from addSodexoMode, are passed through
                // with a computed subtext.
                PaymentType.L1_OPTION -> {
                    paymentMode.l1OptionSubText =
                        PaymentHelper.getL1OptionSubText(mContext, paymentMode, payuResponse, false)
                    paymentModes.add(paymentMode)
                }



                PaymentType.NB -> addNetBankingModes(mContext, payuResponse, paymentModes)

                PaymentType.UPI -> addUpiModes(payuResponse, mContext, paymentModes)

                PaymentType.WALLET -> {
                    if (!isStandingInstruction) addWalletModes(mContext, payuResponse, paymentModes)
                }

                PaymentType.EMI -> {
                    if (!isStandingInstruction) addEmiModes(mContext, payuResponse, paymentModes)
                }

                PaymentType.NEFTRTGS -> {
                    if (!isStandingInstruction) addNeftRtgsModes(
                        mContext,
                        payuResponse,
                        paymentModes
                    )
                }

                PaymentType.BNPL -> {
                    if (!isStandingInstruction) addBnplModes(mContext, payuResponse, paymentModes)
                }

                else -> {}
            }
        }

        PaymentModeBuilder.paymentModes = paymentModes
        // Success needs a non-empty first mode with non-empty options. Otherwise the "not enabled
        // on merchant key" error goes to the listener.
        if (PaymentModeBuilder.paymentModes!!.isNotEmpty() && PaymentModeBuilder.paymentModes!![0].optionDetail != null && PaymentModeBuilder.paymentModes!![0].optionDetail!!
                .isNotEmpty()
        ) {
            return paymentModes
        } else {
            this.showError(
                apiLayer,
                mContext.getString(R.string.payu_payment_mode_not_enabled_on_merchant_key)
            )
        }

        return paymentModes
    }

    /**
     * Hides the progress dialog and passes the message to the transaction listener. Nothing
     * happens when the layer has no listener.
     */
    fun showError(layer: PayUbizApiLayer, errorMessage: String) {

        val baseTransactionListener = layer.baseTransactionListener

        baseTransactionListener?.showProgressDialog(false)

        baseTransactionListener?.onError(ErrorResponse().apply {
            this.errorMessage =
                errorMessage
        })


    }

    /**
     * Returns null when the context is null or the amount is missing or non-numeric, an empty
     * string when the amount plus charge is within range, and otherwise a minimum or maximum
     * message. The charge is the largest numeric additionalCharge over the tenures, starting from
     * 0.
     */
    fun getEmiAmountError(
        context: Context?,
        minNumber: Double?,
        maxNumber: Double?,
        payUEmiTenures: ArrayList<PayUEmiTenures>
    ): String? {

        if (context != null) {
            val params = this.paymentParams
            if (params != null && params.amount.toDoubleOrNull() != null) {

                var max = 0.00

                // For example, charges "50", "120" and a non-numeric value give max 120. An amount
                // of 2000 then yields 2120, which against a minimum of 2500 produces the minimum
                // error.
                for (tenure in payUEmiTenures) {
                    tenure.additionalCharge ?: continue
                    val number: Double? = tenure.additionalCharge!!.toDoubleOrNull()
                    number ?: continue

                    if (number > max) {
                        max = number
                    }
                }
                val finalAmount = paymentParams!!.amount!!.toDouble() + max
                val message: String
                message = if (minNumber != null && finalAmount < minNumber) {
                    // The bound is truncated to an Int before formatting, so a minimum of 2499.9
                    // is shown as 2499.
                    context.getString(
                        R.string.payu_minimum_emi_amount_error,
                        PaymentHelper.formatAmount(minNumber.toInt().toString())
                    )
                } else if (maxNumber != null && finalAmount > maxNumber) {
                    context.getString(
                        R.string.payu_maximum_emi_amount_error,
                        PaymentHelper.formatAmount(maxNumber.toInt().toString())
                    )
                } else {
                    ""
                }
                return message
            }
        }
        return null
    }

    /**
     * Same range check as getEmiAmountError, but the caller supplies the charge added to the
     * amount. addBnplModes uses it with each BNPL entry's charge.
     */
    fun getEmiAmountErrorForValue(
        context: Context?,
        minNumber: Double?,
        maxNumber: Double?,
        value: Double
    ): String? {

        if (context != null) {
            val params = this.paymentParams
            if (params != null && params.amount.toDoubleOrNull() != null) {

                val finalAmount = paymentParams!!.amount!!.toDouble() + value
                val message: String

                // The minimum is tested first, so when both bounds fail only the minimum message
                // is returned.
                message = if (minNumber != null && finalAmount < minNumber) {
                    context.getString(
                        R.string.payu_minimum_emi_amount_error,
                        PaymentHelper.formatAmount(minNumber.toInt().toString())
                    )
                } else if (maxNumber != null && finalAmount > maxNumber) {
                    context.getString(
                        R.string.payu_maximum_emi_amount_error,
                        PaymentHelper.formatAmount(maxNumber.toInt().toString())
                    )
                } else {
                    ""
                }
                return message
            }
        }
        return null
    }

    /**
     * Assigns the tenure options to an EMI bank option, narrowed by enforcement maps unless
     * enforcement is on. Only maps whose payment_type is EMI are applied. When maps exist but none
     * is for EMI, optionList is not assigned here, and addEmiOptions then drops the bank.
     */
    fun setEmiOptionList(paymentOption: EMIOption, payuEmiOptions: ArrayList<PaymentOption>) {

        val mandatoryEmiOptions = ArrayList<PaymentOption>()
        val enforcedPaymentModeMaps = this.enforceIbiboMaps
        if (!enforcedPaymentModeMaps.isNullOrEmpty() && !isEnforced) {
            for (enforcedPaymentModeMap in enforcedPaymentModeMaps) {
                val enforceCode = enforcedPaymentModeMap.get(
                    "enforce_ibiboCode"
                )
                // Codes are split on "|" without stripping whitespace, unlike
                // filterByEnforcedIbiboCode.
                val enforceIbiboCodes: List<String>? = enforceCode?.split("|")

                var isTypePresent = false
                if (enforcedPaymentModeMap["payment_type"] == PaymentType.EMI.name) {
                    isTypePresent = true
                }

                if (isTypePresent) {
                    if (!enforceIbiboCodes.isNullOrEmpty()) {
                        for (emiOption in payuEmiOptions) {
                            // The cast relies on createOption having stored otherParams as a
                            // HashMap holding "bankCode".
                            val emiHashMap = emiOption.otherParams as HashMap<String, String>
                            if (enforceIbiboCodes.isNotEmpty() && enforceIbiboCodes.contains(
                                    emiHashMap.get("bankCode")
                                )
                            ) {
                                mandatoryEmiOptions.add(emiOption)
                            }
                        }
                        // mandatoryEmiOptions accumulates across EMI maps. When nothing matches,
                        // optionList keeps its previous value.
                        if (payuEmiOptions.isNotEmpty() && mandatoryEmiOptions.isNotEmpty()) {
                            paymentOption.optionList = mandatoryEmiOptions
                        }
                    } else {
                        paymentOption.optionList = payuEmiOptions
                    }
                }
            }
        } else {
            paymentOption.optionList = payuEmiOptions
        }
    }

    /**
     * Returns the input unchanged for a null or empty EMI list. Otherwise, for each option and
     * each Emi entry, the first tenure whose bankCode matches the option's "bankCode", ignoring
     * case, produces a fresh EMIOption copy with isEligible taken from that tenure's status.
     * Options with no match are left out of the result.
     */
    fun applyEmiTenures(
        paymentOptions: ArrayList<PaymentOption>,
        payUEmis: ArrayList<Emi>?
    ): ArrayList<PaymentOption> {

        if (payUEmis.isNullOrEmpty()) return paymentOptions

        val paymentOptionsTemp = ArrayList<PaymentOption>()

        paymentOptions.forEach { option ->
            val cardCode = PaymentHelper.getValue(
                "bankCode",
                option.otherParams as? HashMap<String, Any?>
            ) as String?
            payUEmis.forEach {
                it.payUEmiTenuresList?.let {
                    if (it.isNotEmpty()) {
                        // The break ends only this tenure scan. An option can therefore be copied
                        // once for every Emi entry holding a matching tenure.
                        for (emi: PayUEmiTenures in it) {
                            if (cardCode.equals(
                                    emi.bankCode, ignoreCase = true
                                )
                            ) {

                                val paymentOptionTemp = EMIOption()

                                // Every option is cast to EMIOption, so this path expects EMI
                                // options only.
                                paymentOptionTemp.bankName = (option as EMIOption).bankName
                                paymentOptionTemp.bankShortName = option.bankShortName
                                paymentOptionTemp.paymentType = option.paymentType
                                paymentOptionTemp.months = option.months
                                paymentOptionTemp.minimumTxnAmount = option.minimumTxnAmount
                                paymentOptionTemp.supportedBins = option.supportedBins
                                paymentOptionTemp.emiType = option.emiType
                                paymentOptionTemp.emiValue = option.emiValue
                                paymentOptionTemp.interestRate = option.interestRate
                                paymentOptionTemp.interestCharged = option.interestCharged
                                paymentOptionTemp.phoneNumber = option.phoneNumber
                                paymentOptionTemp.isEligible = emi.status
                                paymentOptionTemp.additionalCharge = option.additionalCharge
                                paymentOptionTemp.gst = option.gst
                                paymentOptionTemp.otherParams = option.otherParams

                                paymentOptionsTemp.add(paymentOptionTemp)
                                break
                            }
                        }
                    }
                }
            }
        }

        return paymentOptionsTemp
    }

    /**
     * Builds one group option for a card type (credit, debit or cardless) whose optionList holds
     * per-bank options, each carrying its tenure options. The group is appended to emiOptions only
     * when at least one bank keeps tenures after enforcement.
     */
    fun addEmiOptions(
        context: Context?,
        payUEmis: ArrayList<Emi>,
        emiType: EmiType,
        gst: Double?,
        emiOptions: ArrayList<PaymentOption>
    ) {

        val paymentOptions = ArrayList<PaymentOption>()
        val paymentOption = EMIOption()

        // Any other EmiType leaves the group's short name and bank name unset.
        when (emiType) {
            EmiType.CC -> {
                paymentOption.bankShortName = "cc"
                paymentOption.bankName = "Credit Card"
            }

            EmiType.DC -> {
                paymentOption.bankShortName = "dc"
                paymentOption.bankName = "Debit Card"
            }

            EmiType.CARD_LESS -> {
                paymentOption.bankShortName = "other"
                paymentOption.bankName = "Cardless EMI"
            }

            else -> {

            }
        }

        paymentOption.emiType = emiType
        paymentOption.paymentType = PaymentType.EMI

        for (payUEmi: Emi in payUEmis) {

            // Entries with an empty title are skipped and produce no bank option.
            if (payUEmi.bankTitle.isEmpty()) {
                continue
            }

            val emiTypeOption = EMIOption()

            // A few short titles map to fixed codes per card type; the rest are upper-cased with
            // the default locale. For any other EmiType no branch runs and bankShortName stays
            // unset.
            when (emiType) {
                EmiType.CC -> when (payUEmi.shortTitle) {
                    "One Card" -> emiTypeOption.bankShortName = "ONEC"

                    "Indusind" -> emiTypeOption.bankShortName = "INDUS"

                    "AU Bank" -> emiTypeOption.bankShortName = "AUSF"

                    else -> emiTypeOption.bankShortName = payUEmi.shortTitle
                        .uppercase(Locale.getDefault())
                }

                EmiType.DC -> when (payUEmi.shortTitle) {
                    "Bob" -> emiTypeOption.bankShortName = "BOBD"

                    "Axis" -> emiTypeOption.bankShortName = "AXISD"

                    "Hdfc" -> emiTypeOption.bankShortName = "HDFCD"

                    "Icici" -> emiTypeOption.bankShortName = "ICICID"

                    "Kotak" -> emiTypeOption.bankShortName = "KOTAKD"

                    "Federal" -> emiTypeOption.bankShortName = "FEDED"

                    else -> emiTypeOption.bankShortName = payUEmi.shortTitle
                        .uppercase(Locale.getDefault())
                }

                EmiType.CARD_LESS -> {
                    val key =
                        if (payUEmi.shortTitle == "Bajaj Finserv") "BAJFIN" else payUEmi.shortTitle.uppercase(
                            Locale.getDefault()
                        )
                    emiTypeOption.bankShortName = key
                }
            }

            emiTypeOption.paymentType = PaymentType.EMI

            // pg "EMI". createOption may replace the title with a mapped display name for known
            // bank codes.
            val emiOption: EMIOption = createOption(
                emiTypeOption,
                payUEmi.bankTitle,
                payUEmi.bankCode,
                "EMI",
                payUEmi.imageURL,
                payUEmi.category,
                payUEmi.imageUpdatedOn
            )

            emiOption.apply {

                // Higher values sort first through sortByPriority; unlisted banks get 0 and are
                // ordered by name after the listed ones.
                priority = when (bankShortName) {
                    "SBI" -> 5
                    "HDFC", "HDFCD" -> 4
                    "ICICI", "ICICID" -> 2
                    "AXIS", "AXISD" -> 3
                    "KOTAK", "KOTAKD" -> 1
                    else -> 0
                }

                emiOption.emiType = emiType
                emiOption.gst = gst
                emiOption.isBankOption = true
                // A non-empty message marks the bank as down and shows the message as subtext. A
                // null result, from a missing context or amount, leaves the bank untouched.
                val emiAmountError = getEmiAmountError(
                    context,
                    payUEmi.minAmount.toDoubleOrNull(),
                    payUEmi.maxAmount.toDoubleOrNull(),
                    payUEmi.payUEmiTenuresList
                )
                emiAmountError?.let {
                    if (!it.isNullOrEmpty()) {
                        emiOption.isBankDown = true
                        emiOption.subText = it
                    }
                }

                // For cardless EMI the group's short name is rewritten for every bank before being
                // passed on as each tenure's "subType". After the loop the group keeps the value
                // set by the last bank.
                if (emiType == EmiType.CARD_LESS) {
                    paymentOption.bankShortName =
                        if (payUEmi.bankName == "BAJFIN") "other" else "cardless"
                }

                // The pair holds the tenure options sorted by months and the lowest interest rate
                // found, or -1.0 when no rate parses.
                val pair = applyEmiTenuresWithRate(
                    payUEmi.payUEmiTenuresList, payUEmi.bankName,
                    paymentOption.bankShortName, emiOption
                )

                val payUEmiTenures = pair.first
                emiOption.lowestInterestRate = pair.second
                setEmiOptionList(emiOption, payUEmiTenures)

                if (emiOption.optionList?.isNotEmpty() == true) {
                    paymentOptions.add(emiOption)
                }
            }
        }

        // A sorted copy becomes the group's optionList, with the highest priority first.
        val sortedPaymentOptions = sortByPriority(paymentOptions)
        val tempList = ArrayList<PaymentOption>(sortedPaymentOptions.size)
        tempList.addAll(sortedPaymentOptions)
        paymentOption.optionList = tempList

        if (paymentOption.optionList?.isNotEmpty() == true) {
            emiOptions.add(paymentOption)
        }
    }

    fun sortByPriority(paymentOptions: ArrayList<PaymentOption>): List<PaymentOption> {
        return paymentOptions.sortedWith { o1, o2 -> comparePriority(o1, o2) }
    }

    /**
     * Higher priority comes first. Equal priorities fall back to a case-sensitive bankName order,
     * so both names must be non-null; createOption assigns "" when no name is found. For example,
     * priorities 5 and 4 give -1, putting the first option ahead.
     */
    fun comparePriority(o1: PaymentOption, o2: PaymentOption): Int {
        return if (o1.priority == o2.priority) {
            o1.bankName!!.compareTo(o2.bankName!!)
        } else {
            if (o1.priority > o2.priority) -1 else 1
        }
    }

    /**
     * Creates one EMIOption per tenure. Each takes the tenure's bankCode and charge, and the
     * parent's bank name, short name, EMI type and GST. Fields are copied only when their strings
     * parse. The second value of the returned pair is the minimum interest rate.
     */
    fun applyEmiTenuresWithRate(
        payUEmiTenures: ArrayList<PayUEmiTenures>,
        shortName: String?,
        shortTitle: String?,
        paymentOption: EMIOption
    ): Pair<ArrayList<PaymentOption>, Double> {

        // -1.0 marks "no rate seen yet", so any parsed rate replaces it.
        val noRate: Double = -1.0
        var minRate = noRate
        val paymentOptionsTemp = ArrayList<PaymentOption>()

        for (emi: PayUEmiTenures in payUEmiTenures) {
            val paymentOptionTemp = EMIOption()

            paymentOptionTemp.bankShortName = paymentOption.bankShortName
            paymentOptionTemp.paymentType = PaymentType.EMI

            val option = createOption(
                paymentOptionTemp, paymentOption.bankName,
                emi.bankCode, "EMI", emi.imageURL, emi.category, emi.imageUpdatedOn,
                false, emi.additionalCharge.toDoubleOrNull(), paymentOption.gst
            )

            option.emiType = paymentOption.emiType

            // Eligibility depends on the tenure's bankCode, status and minimum amount, plus a
            // numeric checkout amount.
            option.isEligible = isEligible(
                emi.bankCode,
                emi.status, emi.minAmount.toDoubleOrNull()
            )


            emi.minAmount.toIntOrNull()?.let {
                option.minimumTxnAmount = it
            }

            emi.maxAmount.toIntOrNull()?.let {
                option.maximumTxnAmount = it
            }
            emi.monthlyEmi.toDoubleOrNull()?.let {
                option.emiValue = it
            }
            emi.tenure.toIntOrNull()?.let {
                option.months = it
            }
            // For this bank name the minimum is reset to 0 on every tenure, so with non-negative
            // rates the reported lowest rate ends up 0. For other banks, rates 13, 12 and 15 give
            // 12.
            if (shortName == "ZESTMON") {
                minRate = 0.0
            }

            val rate = emi.interestRate.toDoubleOrNull()
            rate?.let {
                option.interestRate = it

                if (minRate == noRate || minRate > it) {
                    minRate = it
                }
            }



            emi.interestCharged.toDoubleOrNull()?.let {
                option.interestCharged = it
            }

            // createOption always sets otherParams to a HashMap, so "emiCode" receives the Emi
            // entry's bank name and "subType" the group's short name.
            if (option.otherParams is HashMap<*, *>) {
                (option.otherParams as? HashMap<String, Any?>)?.put(
                    "emiCode",
                    shortName
                )
            }

            if (option.otherParams is HashMap<*, *>) {
                (option.otherParams as? HashMap<String, Any?>)?.put(
                    "subType",
                    shortTitle
                )
            }

            paymentOptionsTemp.add(option)
        }

        // Sorted by months ascending. A tenure whose months did not parse keeps the EMIOption
        // default.
        paymentOptionsTemp.sortBy { (it as EMIOption).months }
        return Pair(paymentOptionsTemp, minRate)
    }

    /**
     * False when the bank code is empty, the minimum amount is null, paymentParams is null or its
     * amount is not numeric. Otherwise it returns the tenure status; the minimum value itself is
     * not compared with the amount.
     */
    fun isEligible(bankCode: String, status: Boolean, minAmount: Double?): Boolean {
        if (bankCode.isEmpty()) return false
        minAmount ?: return false
        this.paymentParams?.let {
            it.amount.toDoubleOrNull() ?: return false
            return status
        }
        return false
    }

    /**
     * Turns a VPA validation response into an ApiResponse. Success needs status "success",
     * ignoring case, and isVPAValid equal to 1. With SI params set and isAutoPayVPAValid present,
     * autopay must also be 1. Empty input, other statuses and JSON parse errors give status false
     * with "Invalid VPA".
     */
    fun validateVpa(response: String): ApiResponse {

        val apiResponse = ApiResponse()
        if (response.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("status")) {
                    if (jsonObject.getString("status")
                            .equals("success", ignoreCase = true)
                    ) {
                        if (jsonObject.has("isVPAValid")) {
                            val paymentParams = this.paymentParams
                            if (paymentParams != null && paymentParams.siParams != null && jsonObject.has(
                                    "isAutoPayVPAValid"
                                )
                            ) {
                                // When isVPAValid is not 1 in this branch, control falls through
                                // to the general check below, which then reports "Invalid VPA".
                                if (jsonObject.getInt("isVPAValid") == 1) {
                                    if (jsonObject.getInt("isAutoPayVPAValid") == 1) {
                                        setVpaSuccess(apiResponse, jsonObject)
                                    } else {
                                        apiResponse.status = false
                                        apiResponse.errorMessage = "Auto Pay is not supported on this VPA"
                                    }
                                    return apiResponse
                                }
                            }
                        }
                        if (jsonObject.has("isVPAValid") && jsonObject.getInt(
                                "isVPAValid"
                            ) == 1
                        ) {
                            setVpaSuccess(apiResponse, jsonObject)
                        } else {
                            apiResponse.status = false
                            apiResponse.errorMessage = "Invalid VPA"
                        }
                    } else {
                        apiResponse.status = false
                        apiResponse.errorMessage = "Invalid VPA"
                    }
                } else {
                    apiResponse.status = false
                    apiResponse.errorMessage = "Invalid VPA"
                }
            } catch (e: JSONException) {
                apiResponse.status = false
                apiResponse.errorMessage = "Invalid VPA"
            }
        } else {
            apiResponse.status = false
            apiResponse.errorMessage = "Invalid VPA"
        }
        return apiResponse
    }

    /**
     * Sets status true and uses payerAccountName as the success message. A missing field, or the
     * literal text "null" in any case, gives an empty message. It returns the same object it was
     * given.
     */
    fun setVpaSuccess(apiResponse: ApiResponse, jsonObject: JSONObject): ApiResponse {

        apiResponse.status = true
        if (jsonObject.has("payerAccountName") && !jsonObject.getString(
                "payerAccountName"
            )
                .equals("null", ignoreCase = true)
        ) {
            apiResponse.successMessage =
                jsonObject.optString("payerAccountName")

        } else {
            apiResponse.successMessage = ""
        }
        return apiResponse
    }

    /**
     * Fills a PaymentOption in place and returns it typed as the caller's subtype. option must be
     * a PaymentOption and bankCode non-null. otherParams is replaced by a new map holding only
     * "pg" and "bankCode".
     */
    fun <T> createOption(
        option: T,
        bankName: String?,
        bankCode: String?,
        pg: String?,
        imageURL: String?,
        category: String?,
        imageUpdatedOn: Long?,
        bankDown: Boolean = false,
        additionalCharge: Double? = 0.0,
        gst: Double? = 0.0,
        priority: Int = 0
    ): T {

        val paymentOption = option as PaymentOption
        // Display names override the given bank name for these codes, so any code listed here
        // ignores the bankName argument.
        val bankNameMap = object : HashMap<String?, String?>() {
            init {
                put("OLAM", "OlaMoney")
                put("PHONEPE", "PhonePe")
                put("PAYZ", "PayZapp")
                put("BAJFIN02", "Bajaj Finserv")
                put("BAJFIN03", "Bajaj Finserv")
                put("BAJFIN06", "Bajaj Finserv")
                put("BAJFIN09", "Bajaj Finserv")
                put("BAJFIN12", "Bajaj Finserv")
            }
        }

        // Falls back to "" when neither a mapped name nor bankName exists, which keeps
        // comparePriority's non-null bankName requirement.
        paymentOption.bankName =
            (if (bankCode!!.isNotEmpty() && bankNameMap.containsKey(bankCode)) bankNameMap[bankCode] else bankName) ?: ""
        paymentOption.isBankDown = bankDown
        paymentOption.additionalCharge = additionalCharge
        paymentOption.gst = gst

        val otherParams: HashMap<String, Any?> = HashMap<String, Any?>()
        otherParams["pg"] = pg
        otherParams["bankCode"] = bankCode
        paymentOption.otherParams = otherParams

        paymentOption.imageUpdatedOn = imageUpdatedOn ?: 0

        if (!imageURL.isNullOrEmpty() && imageURL != "null") {
            // The URL is the base plus the bank code plus ".svg", so a base "img/" with code "ABC"
            // gives "img/ABC.svg". A null, empty or literal "null" base leaves imageURL unset.
            paymentOption.imageURL = imageURL + bankCode + "." + ImageType.SVG.name.lowercase()
        }

        paymentOption.category = category
        paymentOption.priority = priority

        return option
    }

    /**
     * Only the first Bnpl entry is compared. The first option with the same bankCode, ignoring
     * case, has its eligibility and charge updated in place and becomes the sole element of the
     * result. The result is empty when nothing matches, and the input is returned when the list is
     * null or empty.
     */
    fun updateBnplEligibility(
        paymentOptions: ArrayList<PaymentOption>,
        bnplList: ArrayList<Bnpl>?
    ): ArrayList<PaymentOption> {
        Log.d("ParserUtils", "updateBnplListWithEligibility is called in ParserUtils")
        if (bnplList.isNullOrEmpty()) return paymentOptions

        val resultPaymentOptions = ArrayList<PaymentOption>()
        var paymentOptionTemp: BnplOption
        for (option in paymentOptions) {
            val cardCode = PaymentHelper.getValue(
                "bankCode",
                option.otherParams as? HashMap<String, Any?>
            ) as String?
            if (cardCode.equals(bnplList[0].bankCode, ignoreCase = true)) {
                paymentOptionTemp = option as BnplOption
                paymentOptionTemp.isEligible = bnplList[0].status
                paymentOptionTemp.additionalCharge = bnplList[0].additionalCharge?.toDoubleOrNull()
                resultPaymentOptions.add(paymentOptionTemp)
                break
            }
        }

        return resultPaymentOptions
    }

    /**
     * Picks the eligibility update from the first option's type: debit-card and cardless EMI go to
     * applyEmiTenures, and BNPL goes to updateBnplEligibility. Returns null for a null response, a
     * null list, other types, credit-card EMI, or when the matching availability flag is false.
     */
    fun filterOptionsByEligibility(
        paymentObject: PayuResponse?,
        listData: ArrayList<PaymentOption>?
    ): ArrayList<PaymentOption>? {
        if (paymentObject == null) return null

        val paymentOption = listData?.get(0)
        return when (paymentOption?.paymentType) {
            PaymentType.EMI -> {
                when ((paymentOption as EMIOption).emiType) {
                    EmiType.DC -> {
                        if (paymentObject.isDCEmiAvailable) {
                            applyEmiTenures(listData!!, paymentObject.dcemi)
                        } else null
                    }

                    EmiType.CARD_LESS -> {
                        if (paymentObject.isCardLessEmiAvailable) {
                            applyEmiTenures(listData!!, paymentObject.cardlessemi)
                        } else null
                    }

                    else -> null
                }
            }

            PaymentType.BNPL -> {
                if (paymentObject.isBnplAvailable) {
                    updateBnplEligibility(listData!!, paymentObject.bnpl)
                } else null
            }

            else -> null
        }
    }

    /**
     * Appends one CARD mode when cards are available for the current flow. Standing-instruction
     * flows use the SI flags and the standingInstructions list and skip amounts below 1. Other
     * flows list the credit and debit card details.
     */
    fun addCardModes(
        mContext: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (isStandingInstruction) {
            if (payuResponse.standingInstructions == null || (!payuResponse.isCreditCardAvailableFoSI && !payuResponse.isDebitCardAvailableFoSI)
            ) return
        } else {
            if (!payuResponse.isCreditCardAvailable && !payuResponse.isDebitCardAvailable) return
        }

        val amount = paymentParams?.amount?.toDoubleOrNull()
        if (amount != null && isStandingInstruction && amount < 1) return

        val cardMode = PaymentMode()
        cardMode.type = PaymentType.CARD
        cardMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, cardMode, payuResponse, false)
        cardMode.apply {
            // The label depends on the regular credit and debit flags even in standing-instruction
            // mode. With a null context the existing name is kept.
            name = if (type == PaymentType.CARD) {
                when {
                    payuResponse.isDebitCardAvailable && payuResponse.isCreditCardAvailable -> mContext?.getString(
                        R.string.payu_cards_pay_using_credit_debit_text
                    )

                    payuResponse.isDebitCardAvailable -> mContext?.getString(R.string.payu_cards_pay_using_debit_text)
                    payuResponse.isCreditCardAvailable -> mContext?.getString(R.string.payu_cards_pay_using_credit_text)
                    else -> name
                } ?: name
            } else name
        }

        val cardOptions = ArrayList<PaymentOption>()

        val standardCard = hashMapOf<String, Any>()
        // Each standing-instruction entry is added once as a credit option when CC is allowed for
        // SI, and again as a debit option when DC is allowed, so one entry can appear twice.
        if (isStandingInstruction) {
            if (payuResponse.isCreditCardAvailableFoSI) {
                for (paymentDetails in payuResponse.standingInstructions) {
                    cardOptions.add(createCardOption(paymentDetails, CardType.CC, CardType.CC.name))
                }
            }
            if (payuResponse.isDebitCardAvailableFoSI) {
                for (paymentDetails in payuResponse.standingInstructions) {
                    cardOptions.add(
                        createCardOption(
                            paymentDetails,
                            CardType.DC,
                            CardType.DC.name
                        )
                    )
                }
            }
        } else {
            if (payuResponse.isCreditCardAvailable) {
                for (payUPaymentDetails: PaymentDetails in payuResponse.creditCard) {
                    val creditCard =
                        createCardOption(payUPaymentDetails, CardType.CC, CardType.CC.name)
                    cardOptions.add(creditCard)
                    // The cache is keyed by bank code, so a debit option replaces a credit option
                    // with the same code. In standing-instruction mode the cache entry becomes an
                    // empty map.
                    standardCard[payUPaymentDetails.bankCode] = creditCard
                }
            }

            if (payuResponse.isDebitCardAvailable) {
                for (payUPaymentDetails: PaymentDetails in payuResponse.debitCard) {
                    val debitCard =
                        createCardOption(payUPaymentDetails, CardType.DC, CardType.CC.name)

                    cardOptions.add(debitCard)
                    standardCard[payUPaymentDetails.bankCode] = debitCard
                }
            }
        }

        paymentOptionCache[PaymentType.CARD] = standardCard
        cardMode.optionDetail = cardOptions
        paymentModes.add(cardMode)

    }

    /**
     * Builds one EMI mode whose options are groups for credit, debit and cardless EMI, in that
     * order, all taxed with emiTaxValue. emiOptions is updated even when empty, but the mode is
     * added only when at least one group exists.
     */
    fun addEmiModes(
        mContext: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isCCEmiAvailable ||
            payuResponse.isDCEmiAvailable ||
            payuResponse.isCardLessEmiAvailable
        ) {

            val emiMode = PaymentMode()
            emiMode.name = "EMI"
            emiMode.type = PaymentType.EMI
            val payUEmiOptions = ArrayList<PaymentOption>()

            if (payuResponse.isCCEmiAvailable) {
                addEmiOptions(
                    mContext,
                    payuResponse.ccemi,
                    EmiType.CC,
                    payuResponse.taxSpecification?.emiTaxValue?.toDoubleOrNull(),
                    payUEmiOptions
                )
            }
            if (payuResponse.isDCEmiAvailable) {
                addEmiOptions(
                    mContext,
                    payuResponse.dcemi,
                    EmiType.DC,
                    payuResponse.taxSpecification?.emiTaxValue?.toDoubleOrNull(),
                    payUEmiOptions
                )
            }
            if (payuResponse.isCardLessEmiAvailable) {
                addEmiOptions(
                    mContext,
                    payuResponse.cardlessemi,
                    EmiType.CARD_LESS,
                    payuResponse.taxSpecification?.emiTaxValue?.toDoubleOrNull(),
                    payUEmiOptions
                )
            }

            emiOptions = payUEmiOptions
            emiMode.optionDetail = payUEmiOptions
            emiMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, emiMode, payuResponse, false)
            if (emiMode.optionDetail.isNullOrEmpty().not()) {
                paymentModes.add(emiMode)
            }
        }
    }

    /**
     * Builds the modes above the main list: the closed-loop wallet, then the meal card, then one
     * mode per stored card. The response's stored cards are also copied onto the held
     * payuResponse. Returns null when there are no stored cards and the held response reports
     * neither meal card nor closed-loop wallet availability.
     */
    fun createSavedCardModes(response: PayuResponse?): ArrayList<PaymentMode>? {
        val savedCardModes = ArrayList<PaymentMode>()
        payuResponse?.storedCards = response?.storedCards
        if (isStandingInstruction && !response!!.isCreditCardAvailableFoSI && !response.isDebitCardAvailableFoSI) {
            return savedCardModes
        }
        val cardModeParams = hashMapOf<String, Any?>(
            "payment_type" to PaymentType.CARD.name
        )
        // Saved cards are offered only while CARD is enabled, unless enforcement is on.
        if (!PaymentHelper.isPaymentModeEnabled(cardModeParams) && !isEnforced) {
            return savedCardModes
        }
        val amount = paymentParams?.amount?.toDoubleOrNull()
        if (amount != null && isStandingInstruction && amount < 1) {
            return savedCardModes
        }

        // Closed loop wallet needs a wallet identifier and a wallet URN from the merchant
        if (payuResponse?.isClosedLoopWalletPayAvailable == true) {
            val walletIdentifier = payuResponse?.merchantInfo?.walletIdentifier
            if (!walletIdentifier.isNullOrEmpty()) {
                val walletUrn =
                    apiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn")?.toString()
                if (!walletUrn.isNullOrEmpty()) {
                    val previousModes = lastPaymentModes
                    // The wallet is added when no previous list exists, when a non-empty previous
                    // list does not start with it, or under enforcement; it is never added in
                    // standing-instruction mode. An empty previous list therefore suppresses it.
                    // Its fetchedStatus is set to -1.
                    if ((previousModes == null || previousModes.isNotEmpty() && previousModes[0].type != PaymentType.CLOSED_LOOP_WALLET || isEnforced) && !isStandingInstruction) {
                        val closedLoopWalletMode = createClosedLoopWalletMode(payuResponse)
                        val option = closedLoopWalletMode.optionDetail?.get(0)
                        (option as? SodexoCardOption)?.fetchedStatus = -1
                        savedCardModes.add(closedLoopWalletMode)
                    }
                }
            }
        }

        if (payuResponse?.isSodexoAvailable == true) {
            if (!sodexoNumber.isNullOrEmpty()) {
                // The meal card is expected at position 1 when the closed-loop wallet heads the
                // previous list, otherwise at position 0. The same add rule as for the wallet then
                // applies.
                val index = if (lastPaymentModes?.firstOrNull()?.type == PaymentType.CLOSED_LOOP_WALLET) 1 else 0
                val previousModes = lastPaymentModes
                if ((previousModes == null || previousModes.isNotEmpty() && previousModes.getOrNull(index)?.type != PaymentType.SODEXO || isEnforced) && !isStandingInstruction) {
                    val sodexoMode = createSodexoMode(payuResponse)
                    val option = sodexoMode.optionDetail?.get(0)
                    (option as? SodexoCardOption)?.fetchedStatus = -1
                    savedCardModes.add(sodexoMode)
                }
            }
        }

        val storedCards = response?.storedCards
        if (storedCards.isNullOrEmpty()) {
            // Both flags must be explicitly false; a null held response does not lead to the null
            // return.
            if (payuResponse?.isSodexoAvailable == false) {
                if (payuResponse?.isClosedLoopWalletPayAvailable == false) {
                    return null
                }
            }
        }

        if (!storedCards.isNullOrEmpty()) {
            for (storedCard in storedCards) {
                val savedCardMode = PaymentMode()
                savedCardMode.name = storedCard.issuingBank
                savedCardMode.type = PaymentType.CARD
                val savedCardOptions = ArrayList<PaymentOption>()
                val savedCardOption = SavedCardOption()
                savedCardOption.paymentType = PaymentType.CARD
                savedCardOption.cardToken = storedCard.cardToken
                savedCardOption.cardNumber = storedCard.maskedCardNumber
                savedCardOption.bankName = storedCard.issuingBank
                savedCardOption.expiryMonth = storedCard.expiryMonth
                savedCardOption.expiryYear = storedCard.expiryYear
                val cardBinInfo = CardBinInfo()
                cardBinInfo.cardType = PaymentHelper.getCardType(storedCard.cardMode)
                val cardParams = hashMapOf<String, Any?>(
                    "payment_type" to PaymentType.CARD.name,
                    "card_type" to cardBinInfo.cardType,
                    "card_scheme" to PaymentHelper.getCardScheme(storedCard.cardBrand)
                )
                // The enablement check includes card type and scheme, so a disabled card scheme is
                // skipped unless enforcement is on.
                if (!PaymentHelper.isPaymentModeEnabled(cardParams) && !isEnforced) {
                    continue
                }
                cardBinInfo.cardScheme = PaymentHelper.getCardScheme(storedCard.cardBrand)
                // isDomestic is true only for "Y", ignoring case.
                cardBinInfo.isDomestic = storedCard.isDomestic.equals("Y", ignoreCase = true)
                cardBinInfo.binNumber = storedCard.cardBin
                cardBinInfo.issuingBank = storedCard.issuingBank
                savedCardOption.cardBinInfo = cardBinInfo

                // Outside standing instructions every card is listed. Under standing instructions
                // a card is listed only when its type is DC or CC and the matching SI flag allows
                // it; otherwise its mode is left out and the block below finds no options.
                if (!isStandingInstruction) {
                    savedCardOptions.add(savedCardOption)
                    savedCardMode.optionDetail = savedCardOptions
                    savedCardModes.add(savedCardMode)
                } else if (isStandingInstruction && response?.isDebitCardAvailableFoSI == true && cardBinInfo.cardType == CardType.DC) {
                    savedCardOptions.add(savedCardOption)
                    savedCardMode.optionDetail = savedCardOptions
                    savedCardModes.add(savedCardMode)
                } else if (isStandingInstruction && response?.isCreditCardAvailableFoSI == true && cardBinInfo.cardType == CardType.CC) {
                    savedCardOptions.add(savedCardOption)
                    savedCardMode.optionDetail = savedCardOptions
                    savedCardModes.add(savedCardMode)
                }

                val optionDetail = savedCardMode.optionDetail
                if (!optionDetail.isNullOrEmpty()) {
                    for (paymentOption in optionDetail) {
                        if (paymentOption.paymentType == PaymentType.CARD) {
                            val cardOption = paymentOption as? SavedCardOption ?: continue
                            val binInfo = cardOption.cardBinInfo
                            if (binInfo != null) {
                                // The charge comes from PaymentHelper for the card's bin info. GST
                                // uses the credit-card tax for CC and the debit-card tax for other
                                // types, and 0.0 when the card type or held response is missing.
                                binInfo.additionalCharge =
                                    PaymentHelper.getCardAdditionalCharge(binInfo, payuResponse)
                                val currentResponse = payuResponse
                                binInfo.gst = if (binInfo.cardType != null && currentResponse != null) {
                                    if (binInfo.cardType == CardType.CC) {
                                        currentResponse.taxSpecification?.ccTaxValue?.toDouble()
                                    } else {
                                        currentResponse.taxSpecification?.dcTaxValue?.toDouble()
                                    }
                                } else {
                                    0.0
                                }
                            }
                            savedCardOption.isBankDown = PaymentHelper.isBankDown(paymentOption.bankName)
                        }
                    }
                    // The mode mirrors the bank-down state of its single option.
                    savedCardMode.isBankDown = savedCardOption.isBankDown
                }
            }
        }
        // Updated only on this path; early returns leave the previous list in place.
        lastPaymentModes = savedCardModes
        return savedCardModes
    }

    /**
     * Appends one BNPL mode with an option per provider, cached by bank code and stored in
     * bnplOptions. A provider whose amount plus charge is out of range is marked down, with the
     * message as subtext. Providers whose charge does not parse skip the range check.
     */
    fun addBnplModes(
        mContext: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isBnplAvailable) {
            val bnplMode = PaymentMode()
            bnplMode.name = "Buy Now Pay Later"
            bnplMode.type = PaymentType.BNPL
            val bnplOptions = ArrayList<PaymentOption>()
            val bnplList: ArrayList<Bnpl> = payuResponse.bnpl
            var payUBnplOption: BnplOption
            val bnplCache: HashMap<String, Any> = hashMapOf()
            for (bnpl in bnplList) {
                payUBnplOption = BnplOption()
                payUBnplOption.paymentType = PaymentType.BNPL
                payUBnplOption =
                    createOption(
                        payUBnplOption,
                        bnpl.bankName,
                        bnpl.bankCode,
                        "BNPL",
                        bnpl.imageURL,
                        bnpl.category,
                        bnpl.imageUpdatedOn,
                        false,
                        bnpl.additionalCharge.toDoubleOrNull(),
                        payuResponse.taxSpecification?.bnplTaxValue?.toDoubleOrNull()

                    )

                var subText: String? = null
                bnpl.additionalCharge.toDoubleOrNull()?.let {
                    subText =
                        getEmiAmountErrorForValue(
                            mContext,
                            bnpl.minAmount.toDoubleOrNull(),
                            bnpl.maxAmount.toDoubleOrNull(),
                            it
                        )
                }

                if (!subText.isNullOrEmpty()) {
                    payUBnplOption.subText = subText
                    payUBnplOption.isBankDown = true
                }
                // Eligibility comes straight from the provider entry, independent of the range
                // check.
                payUBnplOption.isEligible = bnpl.status
                bnplCache[bnpl.bankCode] = payUBnplOption
                bnplOptions.add(payUBnplOption)

            }

            paymentOptionCache[PaymentType.BNPL] = bnplCache

            PaymentModeBuilder.bnplOptions = bnplOptions
            bnplMode.optionDetail = bnplOptions
            bnplMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, bnplMode, payuResponse, false)
            if (bnplList.isNullOrEmpty().not()) {
                paymentModes.add(bnplMode)
            }
        }
    }

    /**
     * Adds at most one UPI mode. Standing-instruction flows offer collect with SI handles, plus
     * intent limited to known app names; amounts below 1 add nothing. Other flows offer the omni
     * option, collect with default handles, and an intent option listing every installed UPI app
     * sorted by name.
     */
    fun addUpiModes(
        payuResponse: PayuResponse,
        mContext: Context?,
        paymentModes: ArrayList<PaymentMode>
    ) {

        if (isStandingInstruction && (payuResponse.isUPIAvailableFoSI || payuResponse.isUPIIntentAvailableForSI)) {
            val amount = paymentParams?.amount?.toDoubleOrNull()
            if (amount != null && amount < 1) return

            val upiMode = PaymentMode()
            upiMode.name = "upi".uppercase(Locale.getDefault())
            upiMode.type = PaymentType.UPI
            val upiList = ArrayList<PaymentOption>()


            if (payuResponse.isUPIAvailableFoSI) {
                val upiOption = createUpiOption()
                upiOption.upiHandles = payuResponse.upiSISupportedHandles
                upiList.add(upiOption)
            }

            // Check for all the UPI apps installed on user's phone
            val appOptions: ArrayList<PaymentOption>? = mContext?.let {
                val appList = ArrayList<PaymentOption>()

                val intent = Intent()
                intent.setData(Uri.parse("upi://pay?"))
                val packageManager = it.packageManager
                val resolveInfoList = packageManager.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY
                )

                for (info in resolveInfoList) {
                    try {
                        val packageInfo =
                            it.packageManager.getPackageInfo(
                                info.activityInfo.packageName,
                                0
                            )

                        it.packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                        val appName = it.packageManager
                            .getApplicationLabel(packageInfo.applicationInfo!!) as String
                        val upiOption = UPIOption()
                        upiOption.bankName = appName
                        upiOption.packageName = packageInfo.packageName
                        appList.add(upiOption)

                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }

                appList
            }


            // Only installed apps whose label matches a name from PaymentDefaults, ignoring case,
            // are kept, in the order of that name list. Two apps with the same lowercased label
            // keep the later one.
            val upiApps = PaymentDefaults.getUpiAppNames()

            if (payuResponse.isUPIIntentAvailableForSI && appOptions?.isNotEmpty() == true) {
                val upiIntentOption = createUpiIntentOption(
                    imageURL = payuResponse.upi?.imageURL,
                    isBankDown = false,
                    additionalCharge = 0.0,
                    gst = 0.0
                )

                val intentList = ArrayList<PaymentOption>()
                val newOptionList = HashMap<String, PaymentOption>()
                for (appOption in appOptions) {
                    newOptionList[appOption.bankName!!.lowercase(Locale.ROOT)] = appOption
                }
                for (appName in upiApps) {
                    if (newOptionList.containsKey(appName.lowercase(Locale.ROOT))) {
                        val appOption =
                            newOptionList[appName.lowercase(Locale.ROOT)] as UPIOption
                        // The app option object is reused: its type becomes UPI_INTENT, and
                        // createUpiIntentOption then rewrites its name, pg, bank code and image
                        // fields while keeping packageName.
                        appOption.paymentType = PaymentType.UPI_INTENT
                        intentList.add(
                            createUpiIntentOption(
                                appOption,
                                newOptionList[appName.lowercase(Locale.ROOT)]?.bankName
                            )
                        )
                    }
                }

                upiIntentOption.optionList = intentList
                upiList.add(upiIntentOption)
            }

            upiMode.optionDetail = upiList

            // When only intent is enabled and no app was found, the mode is marked down with the
            // "no UPI apps installed" message. It is still appended with an empty option list.
            if (payuResponse.isUPIAvailableFoSI == false &&
                payuResponse.isUPIIntentAvailableForSI == true &&
                (appOptions == null || appOptions.isEmpty())) {
                upiMode.isPaymentModeDown = true
                val errorMsg = mContext!!.getString(R.string.payu_no_upi_apps_installed)
                upiMode.l1OptionSubText = errorMsg
            } else {
                // The last argument tells the subtext helper whether intent applies and at least
                // one app was found.
                upiMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, upiMode, payuResponse, when {
                    payuResponse.isUPIIntentAvailableForSI == true ->{
                       appOptions!=null && appOptions.size!=0
                    }else-> false
                })
            }

            paymentModes.add(upiMode)
        }
        else if (!isStandingInstruction && (payuResponse.isUpiAvailable || payuResponse.isGenericIntentAvailable)
        ) {

            val upiMode = PaymentMode()
            upiMode.name = "upi".uppercase()
            upiMode.type = PaymentType.UPI
            val upiList = ArrayList<PaymentOption>()


            // The omni option comes first, with its own bank code, bank-down flag and charge from
            // the response.
            if (payuResponse.isGoogleTezOmniAvailable) {
                val upiOption = createUpiOption(
                    bankCode = "TEZOMNI",
                    isBankDown = payuResponse.googleTezOmni.isBankDown,
                    additionalCharge =
                        payuResponse.googleTezOmni.additionalCharge.toDoubleOrNull()
                )
                upiList.add(upiOption)
            }


            // The collect option is also cached under the upper-cased key "UPI".
            if (payuResponse.isUpiAvailable) {
                val upiOption = createUpiOption()
                upiOption.upiHandles = PaymentDefaults.getUpiHandles()
                upiList.add(upiOption)
                val standardUpi = hashMapOf<String, Any>()
                standardUpi["upi".uppercase()] = upiOption
                paymentOptionCache[PaymentType.UPI] = standardUpi
            }


            var appOptions: ArrayList<PaymentOption>? = null

            if (payuResponse.isGenericIntentAvailable) {

                // Check for all the UPI apps installed on user's phone
                appOptions = mContext?.let {
                    val appList = ArrayList<PaymentOption>()
                    val intent = Intent()
                    intent.setData(Uri.parse("upi://pay?"))
                    val packageManager = it.packageManager
                    val resolveInfoList = packageManager.queryIntentActivities(
                        intent, PackageManager.MATCH_DEFAULT_ONLY
                    )

                    for (info in resolveInfoList) {
                        try {
                            val packageInfo =
                                it.packageManager.getPackageInfo(
                                    info.activityInfo.packageName,
                                    0
                                )

                            it.packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                            val appName = it.packageManager
                                .getApplicationLabel(packageInfo.applicationInfo!!) as String
                            val upiOption = UPIOption()
                            upiOption.bankName = appName
                            upiOption.packageName = packageInfo.packageName
                            appList.add(upiOption)

                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }

                    appList
                }

                // Every installed app is listed here, unlike the standing-instruction path, which
                // filters by known names.
                if (appOptions?.isNotEmpty() == true) {
                    val upiIntentOption = createUpiIntentOption(
                        imageURL = payuResponse.upi?.imageURL,
                        isBankDown = false,
                        additionalCharge = 0.0,
                        gst = 0.0
                    )
                    val intentList = ArrayList<PaymentOption>()
                    for (appOption in appOptions) {
                        val appOptionTemp = appOption as UPIOption
                        appOptionTemp.paymentType = PaymentType.UPI_INTENT

                        intentList.add(
                            createUpiIntentOption(
                                appOptionTemp,
                                appOption.bankName,
                                isBankDown = false
                            )
                        )
                    }
                    // Sorted by app name, ignoring case.
                    intentList.sortWith(Comparator { o1: PaymentOption, o2: PaymentOption ->
                        compareBankNames(
                            o1,
                            o2
                        )
                    })
                    upiIntentOption.optionList = intentList
                    upiList.add(upiIntentOption)
                }
            }

            upiMode.optionDetail = upiList

            // Same down-state rule as in the standing-instruction path, keyed on the generic
            // intent flag.
            if (payuResponse.isUpiAvailable == false &&
                payuResponse.isGenericIntentAvailable == true &&
                (appOptions == null || appOptions.isEmpty())) {
                upiMode.isPaymentModeDown = true
                val errorMsg = mContext!!.getString(R.string.payu_no_upi_apps_installed)
                upiMode.l1OptionSubText = errorMsg
            } else {
                upiMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, upiMode, payuResponse, when {
                    payuResponse.isGenericIntentAvailable == true ->{
                        appOptions!=null && appOptions.size!=0
                    }else-> false
                })
            }

            paymentModes.add(upiMode)
        }

    }

    /**
     * Case-insensitive name order. Both bankName values must be non-null.
     */
    fun compareBankNames(paymentOption1: PaymentOption, paymentOption2: PaymentOption): Int {
        return paymentOption1.bankName!!
            .compareTo(paymentOption2.bankName!!, ignoreCase = true)
    }

    /**
     * Defaults are evaluated from the held payuResponse's generic intent and UPI tax at call time.
     * The result uses pg "upi" and bank code "INTENT" unless the caller overrides them.
     */
    fun createUpiIntentOption(
        existingPaymentOption: UPIOption = UPIOption().apply { paymentType = PaymentType.UPI_INTENT },
        bankName: String? = "upi",
        bankCode: String? = "INTENT",
        paymentPg: String? = "upi",
        imageURL: String? = payuResponse?.genericIntent?.imageURL,
        category: String? = payuResponse?.genericIntent?.category,
        imageUpdatedOn: Long? = payuResponse?.genericIntent?.imageUpdatedOn,
        isBankDown: Boolean = payuResponse?.genericIntent!!.isBankDown,
        additionalCharge: Double? = payuResponse?.genericIntent?.additionalCharge?.toDoubleOrNull(),
        gst: Double? = payuResponse?.taxSpecification?.upiTaxValue?.toDoubleOrNull()
    ): UPIOption {
        return createOption(
            existingPaymentOption,
            bankName,
            bankCode,
            paymentPg,
            imageURL,
            category,
            imageUpdatedOn,
            isBankDown,
            additionalCharge,
            gst
        )
    }

    /**
     * Same as createUpiIntentOption but with defaults from the response's UPI entry and pg and
     * bank code "upi". A missing UPI entry makes the default bank-down false.
     */
    fun createUpiOption(
        existingPaymentOption: UPIOption = UPIOption().apply { paymentType = PaymentType.UPI },
        bankName: String? = "upi",
        bankCode: String? = "upi",
        paymentPg: String? = "upi",
        imageURL: String? = payuResponse?.upi?.imageURL,
        category: String? = payuResponse?.upi?.category,
        imageUpdatedOn: Long? = payuResponse?.upi?.imageUpdatedOn,
        isBankDown: Boolean = payuResponse?.upi?.isBankDown == true,
        additionalCharge: Double? = payuResponse?.upi?.additionalCharge?.toDoubleOrNull(),
        gst: Double? = payuResponse?.taxSpecification?.upiTaxValue?.toDoubleOrNull()
    ): UPIOption {

        return createOption(
            existingPaymentOption,
            bankName,
            bankCode,
            paymentPg,
            imageURL,
            category,
            imageUpdatedOn,
            isBankDown,
            additionalCharge,
            gst
        )
    }

    /**
     * Appends a NEFT/RTGS mode built from the enforcement-filtered details with pg "NEFTRTGS".
     * Options are never marked down here. The mode is added only when at least one option exists.
     */
    fun addNeftRtgsModes(
        mContext: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isNEFTRTGSAvailable) {
            val neftRtgsMode = PaymentMode()
            neftRtgsMode.name = "NEFT/RTGS"
            neftRtgsMode.type = PaymentType.NEFTRTGS
            val neftRtgsList = ArrayList<PaymentOption>()
            var neftRtgsOption: PaymentOption
            val netBankingList = payuResponse.neftRtgs
            val finalNetBankingList =
                filterByEnforcedIbiboCode(netBankingList, PaymentType.NEFTRTGS)

            for (paymentDetails in finalNetBankingList) {
                neftRtgsOption = PaymentOption()
                neftRtgsOption.paymentType = PaymentType.NEFTRTGS

                neftRtgsOption =
                    createOption(
                        neftRtgsOption, paymentDetails.bankName,
                        paymentDetails.bankCode,
                        "NEFTRTGS",
                        paymentDetails.imageURL,
                        paymentDetails.category,
                        paymentDetails.imageUpdatedOn,
                        additionalCharge = paymentDetails.additionalCharge.toDoubleOrNull(),
                        gst = payuResponse.taxSpecification?.neftRtgsTaxValue?.toDoubleOrNull()
                    )

                neftRtgsList.add(neftRtgsOption)
            }
            neftRtgsMode.optionDetail = neftRtgsList
            neftRtgsMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, neftRtgsMode, payuResponse, false)
            if (neftRtgsMode.optionDetail.isNullOrEmpty().not()) {
                paymentModes.add(neftRtgsMode)
            }
        }
    }

    /**
     * Appends a wallet mode from the enforcement-filtered cash card list, skipping the listed
     * codes. Bank-down state and charge are looked up in the unfiltered list. Options are cached
     * by bank code under WALLET.
     */
    fun addWalletModes(
        mContext: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isCashCardAvailable) {
            val cashCardMode = PaymentMode()
            cashCardMode.name = "Wallets"
            cashCardMode.type = PaymentType.WALLET
            val cashCardList = ArrayList<PaymentOption>()
            val disabledWallets: ArrayList<String> = ArrayList<String>()
            disabledWallets.add("PPINTENT")
            disabledWallets.add("PPINAPP")
            disabledWallets.add("PPSDKLES")
            var cashCardOption: WalletOption
            val finalCashCard = filterByEnforcedIbiboCode(payuResponse.cashCard, PaymentType.WALLET)
            val standardWallet: HashMap<String, Any> = hashMapOf()
            for (paymentDetails: PaymentDetails in finalCashCard) {
                if (disabledWallets.contains(paymentDetails.bankCode)) continue

                // This code is skipped below Android 7.0 (API 24).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && paymentDetails.bankCode as String == "PHONEPE") continue

                cashCardOption = WalletOption()
                cashCardOption.paymentType = PaymentType.WALLET

                cashCardOption =
                    createOption(
                        cashCardOption, paymentDetails.bankName,
                        paymentDetails.bankCode,
                        "CASH",
                        paymentDetails.imageURL,
                        paymentDetails.category,
                        paymentDetails.imageUpdatedOn,
                        PaymentHelper.isBankDownInList(
                            paymentDetails.bankCode, payuResponse.cashCard
                        ),
                        PaymentHelper.getAdditionalCharge(
                            paymentDetails.bankCode, payuResponse.cashCard
                        ),
                        payuResponse.taxSpecification?.cashTaxValue?.toDoubleOrNull()

                    )

                cashCardList.add(cashCardOption)
                standardWallet[paymentDetails.bankCode] = cashCardOption
            }

            paymentOptionCache[PaymentType.WALLET] = standardWallet
            cashCardMode.optionDetail = cashCardList
            cashCardMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, cashCardMode, payuResponse, false)
            // The mode is added whenever the filtered list is non-empty, even if every entry was
            // then skipped.
            if (finalCashCard.isNotEmpty()) {
                paymentModes.add(cashCardMode)
            }
        }
    }

    /**
     * Appends a net banking mode. Standing-instruction flows need the SI flag and use siBankList
     * with the e-NACH tax; other flows use netBanks with the net banking tax. Options are filtered
     * by enforcement, cached by code and sorted by priority.
     */
    fun addNetBankingModes(
        mContext: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (isStandingInstruction) {
            if (!payuResponse.isNBAvailableFoSI) return
        } else {
            if (!payuResponse.isNetBanksAvailable) return
        }

        val netBankMode = PaymentMode()
        netBankMode.name = mContext?.getString(R.string.cp_netbanking).toString()
        netBankMode.type = PaymentType.NB
        var netBankList = ArrayList<PaymentOption>()

        var netBankOption: PaymentOption
        val netBankingList =
            if (isStandingInstruction) payuResponse.siBankList else payuResponse.netBanks
        val finalNetBankingList =
            filterByEnforcedIbiboCode(netBankingList, PaymentType.NB)
        val standardNB: HashMap<String, Any> = hashMapOf()
        if (!finalNetBankingList.isNullOrEmpty()) {
            for (paymentDetails: PaymentDetails in finalNetBankingList) {
                var priority = 0
                val taxRateNB: Double? =
                    if (isStandingInstruction) payuResponse.taxSpecification?.enachTaxValue?.toDoubleOrNull()
                    else payuResponse.taxSpecification?.nbTaxValue?.toDoubleOrNull()
                // Each pair of codes shares one priority, and higher values sort first. For
                // example, two banks at priorities 6 and 3 come out in that order, and all
                // unlisted codes (0) follow in name order.
                when (paymentDetails.bankCode) {
                    "UTIBENCC", "AXIB" -> priority = 3
                    "ICICENCC", "ICIB" -> priority = 4
                    "HDFCENCC", "HDFB" -> priority = 5
                    "PUNBENCC", "PNBB" -> priority = 2
                    "KKBKENCC", "162B" -> priority = 1
                    "SBINENCC", "SBIB" -> priority = 6
                }

                netBankOption = PaymentOption()
                netBankOption.paymentType = PaymentType.NB
                netBankOption =
                    createOption(
                        netBankOption, paymentDetails.bankName,
                        paymentDetails.bankCode,
                        "NB",
                        paymentDetails.imageURL,
                        paymentDetails.category,
                        paymentDetails.imageUpdatedOn,
                        paymentDetails.isBankDown,
                        additionalCharge = paymentDetails.additionalCharge?.toDoubleOrNull(),
                        gst = taxRateNB,
                        priority = priority

                    )
                standardNB[paymentDetails.bankCode] = netBankOption
                netBankOption.verificationModeList = paymentDetails.verificationModeList
                netBankList.add(netBankOption)

            }
            // The cache is replaced only when the filtered list is non-empty, so an empty list
            // leaves the previous NB entry.
            paymentOptionCache[PaymentType.NB] = standardNB
        }


        netBankList = ArrayList(sortByPriority(netBankList))
        netBankMode.optionDetail = netBankList
        netBankMode.l1OptionSubText = PaymentHelper.getL1OptionSubText(mContext, netBankMode, payuResponse, false)
        if (netBankMode.optionDetail.isNullOrEmpty().not()) {
            paymentModes.add(netBankMode)
        }
    }

    /**
     * Builds the meal card L1 mode from the response's meal card entries and appends it to the
     * given list. When enforcement maps exist, it is added only if PaymentHelper enables SODEXO
     * with that enforce code.
     */
    fun addSodexoMode(payuResponse: PayuResponse, paymentModes: ArrayList<PaymentMode>) {
        val sodexoCardOption = SodexoCardOption()
        sodexoCardOption.bankName = "Sodexo"
        sodexoCardOption.paymentType = PaymentType.SODEXO
        val sodexoMode: PaymentMode = createL1Mode(
            "Sodexo",
            sodexoCardOption,
            "SODEXO",
            "SODEXO",
            isMealCardBankDown(payuResponse),
            PaymentHelper.getAdditionalCharge("SODEXO", payuResponse.mealCard),
            payuResponse.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()
        )

        if (!enforceIbiboMaps.isNullOrEmpty()) {
            val paymentModeParams = hashMapOf<String, Any?>(
                "payment_type" to PaymentType.SODEXO.name,
                "enforce_ibiboCode" to "SODEXO"
            )
            if (PaymentHelper.isPaymentModeEnabled(paymentModeParams)) {
                paymentModes.add(sodexoMode)
            }
        } else {
            paymentModes.add(sodexoMode)
        }
    }


    /**
     * Builds the saved meal card mode. Bank-down, charge and tax come from the held payuResponse,
     * while card number, name and balance come from the parameter's sodexoCardInfo. fetchedStatus
     * is 1 when card info exists and 0 otherwise; createSavedCardModes then overrides it to -1.
     */
    fun createSodexoMode(payuResponse: PayuResponse?): PaymentMode {
        val sodexoMode = PaymentMode()
        sodexoMode.type = PaymentType.SODEXO
        sodexoMode.name = "Sodexo Card"
        sodexoMode.isBankDown = isMealCardBankDown(this.payuResponse)
        val sodexoCardOption = SodexoCardOption()
        val otherParams = HashMap<String, Any>()
        otherParams["bankCode"] = "SODEXO"
        otherParams["pg"] = "MC"
        sodexoCardOption.otherParams = otherParams
        sodexoCardOption.paymentType = PaymentType.SODEXO
        sodexoCardOption.bankName = "SODEXO"
        val cardBinInfo = CardBinInfo()
        cardBinInfo.cardScheme = CardScheme.SODEXO
        this.payuResponse?.mealCard?.let {
            cardBinInfo.additionalCharge = PaymentHelper.getAdditionalCharge("SODEXO", it)
        }
        this.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()?.let {
            cardBinInfo.gst = it
        }
        sodexoCardOption.cardBinInfo = cardBinInfo
        if (payuResponse?.sodexoCardInfo != null) {
            val sodexoCardInfo = payuResponse.sodexoCardInfo
            if (sodexoCardInfo.cardNo != null) {
                sodexoCardOption.cardNumber = sodexoCardInfo.cardNo
            }
            if (sodexoCardInfo.cardName != null) {
                sodexoCardOption.nameOnCard = sodexoCardInfo.cardName
            }
            if (sodexoCardInfo.cardBalance != null) {
                sodexoCardOption.balance = sodexoCardInfo.cardBalance
            }
            sodexoCardOption.fetchedStatus = 1
        } else {
            sodexoCardOption.fetchedStatus = 0
        }
        val paymentOptions = ArrayList<PaymentOption>()
        paymentOptions.add(sodexoCardOption)
        sodexoMode.optionDetail = paymentOptions
        return sodexoMode
    }

    /**
     * Builds the closed-loop wallet mode, carried in a SodexoCardOption with pg "CLW" and code
     * "PAY". The title capitalises the wallet identifier, so "ABC" becomes "Abc Wallet". Charge
     * and tax come from the held payuResponse, and walletUrn from the layer's additional params
     * when non-blank.
     */
    fun createClosedLoopWalletMode(payuResponse: PayuResponse?): PaymentMode {
        val isBankDown = false
        val otherParams = HashMap<String, Any?>()
        val sodexoCardOption = SodexoCardOption()
        val sodexoMode = PaymentMode()
        val issuer = payuResponse?.merchantInfo?.walletIdentifier?.lowercase(Locale.getDefault())
            ?.replaceFirstChar { if (it.isLowerCase()) it.uppercase(Locale.getDefault()) else it.toString() }
        val title = "$issuer Wallet"
        sodexoMode.type = PaymentType.CLOSED_LOOP_WALLET
        sodexoMode.name = title
        sodexoMode.isBankDown = isBankDown
        otherParams["bankCode"] = "PAY"
        otherParams["pg"] = "CLW"
        sodexoCardOption.otherParams = otherParams
        sodexoCardOption.paymentType = PaymentType.CLOSED_LOOP_WALLET
        sodexoCardOption.bankName = title
        this.payuResponse?.closedLoopWallet?.let {
            sodexoCardOption.additionalCharge = PaymentHelper.getAdditionalCharge("PAY", it)
        }
        this.payuResponse?.taxSpecification?.clwTaxValue?.toDoubleOrNull()?.let {
            sodexoCardOption.gst = it
        }
        apiLayer?.let {
            if (it.payUPaymentParams?.additionalParams != null && it.payUPaymentParams?.additionalParams!!.containsKey(
                    "walletUrn"
                ) && it.payUPaymentParams?.additionalParams!!["walletUrn"].toString().isNotBlank()
            ) {
                sodexoCardOption.walletUrn =
                    it.payUPaymentParams?.additionalParams!!["walletUrn"].toString()
            }
        }
        sodexoCardOption.fetchedStatus = 0
        // A known balance marks the wallet as fetched (1); otherwise it stays 0.
        if (payuResponse?.sodexoCardInfo?.cardBalance != null) {
            sodexoCardOption.balance = payuResponse.sodexoCardInfo.cardBalance
            sodexoCardOption.fetchedStatus = 1
        }
        val paymentOptions = ArrayList<PaymentOption>()
        val closedLoopWallet = payuResponse?.closedLoopWallet
        if (closedLoopWallet != null) {
            // Only the first closed loop wallet entry is checked
            val paymentDetails = closedLoopWallet.firstOrNull()
            if (paymentDetails != null && paymentDetails.bankCode == "PAY") {
                sodexoCardOption.category = paymentDetails.category
            }
        }
        paymentOptions.add(sodexoCardOption as PaymentOption)
        sodexoMode.optionDetail = paymentOptions
        return sodexoMode
    }


    /**
     * Keeps the details whose code is listed by an enforcement map for this type. With no maps, or
     * under enforcement, the input list itself is returned. A map with an empty code returns the
     * whole input at once, whatever its type.
     */
    fun filterByEnforcedIbiboCode(
        paymentDetailsList: ArrayList<PaymentDetails>,
        paymentType: PaymentType
    ): ArrayList<PaymentDetails> {
        var filteredList = ArrayList<PaymentDetails>()
        if (enforceIbiboMaps != null &&
            enforceIbiboMaps!!.isNotEmpty() && !isEnforced
        )
            for (enforcedPaymentModeMap in enforceIbiboMaps!!) {
                if (enforcedPaymentModeMap["enforce_ibiboCode"].isNullOrEmpty()) {
                    return paymentDetailsList
                }
                // Whitespace is removed before splitting, so "A | B" becomes ["A", "B"].
                val enforceIbiboCodes: List<String>? =
                    enforcedPaymentModeMap["enforce_ibiboCode"]?.filterNot { it.isWhitespace() }
                        ?.split("|")

                // A map for another type adds nothing. For example, with only an NB map listing
                // codes, a WALLET call returns an empty list. Several matching maps can add the
                // same detail more than once.
                for (paymentDetail: PaymentDetails in paymentDetailsList) {
                    if (enforcedPaymentModeMap["payment_type"] == paymentType.name && (enforceIbiboCodes.isNullOrEmpty() || enforceIbiboCodes.contains(
                            paymentDetail.bankCode
                        ))
                    ) {
                        filteredList.add(paymentDetail)

                    }
                }
            } else
            filteredList = paymentDetailsList

        return filteredList
    }


    /**
     * Creates a card option through createOption with bank-down false and zero charge and GST,
     * then attaches a CardBinInfo that carries only the card type.
     */
    fun createCardOption(
        payUPaymentDetails: PaymentDetails,
        type: CardType,
        pg: String
    ): CardOption {
        val paymentOption = CardOption()
        paymentOption.paymentType = PaymentType.CARD
        val cardOption: CardOption
        cardOption = createOption(
            paymentOption,
            payUPaymentDetails.bankName,
            payUPaymentDetails.bankCode,
            pg,
            payUPaymentDetails.imageURL,
            payUPaymentDetails.category,
            payUPaymentDetails.imageUpdatedOn

        )
        val cardBinInfo = CardBinInfo()

        cardBinInfo.cardType = type
        cardOption.cardBinInfo = cardBinInfo
        return cardOption
    }

    /**
     * Returns the "SodexoSourceId" value as a string when it is present and not blank, and ""
     * otherwise, including for a null map.
     */
    fun getSodexoSourceId(otherParams: HashMap<String, Any?>?): String? {
        if (otherParams != null && otherParams.containsKey("SodexoSourceId")) {
            val sourceId = otherParams["SodexoSourceId"]?.toString()
            if (!sourceId.isNullOrBlank()) {
                return otherParams["SodexoSourceId"]?.toString()
            }
        }
        return ""
    }

    /**
     * True when any meal card entry with code SODEXO, ignoring case, is marked down. A null
     * response or empty list gives false.
     */
    fun isMealCardBankDown(payuResponse: PayuResponse?): Boolean {
        if (payuResponse != null && !payuResponse.mealCard.isNullOrEmpty()) {
            for (paymentDetails in payuResponse.mealCard) {
                if (paymentDetails.bankCode.equals(
                        "SODEXO",
                        ignoreCase = true
                    ) && paymentDetails.isBankDown
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Adds nothing unless the response offers this UPI app. If the wrapper class loads, an L1 mode
     * with code "TEZ" is added. If loading throws, an intent L1 mode is added only when generic
     * intent is available and the app's package is installed. A null class loader throws nothing
     * and takes the wrapper path.
     */
    fun addGooglePayMode(
        payuResponse: PayuResponse, mContext: Context?,
        mPaymentModes: ArrayList<PaymentMode>
    ) {
        if (!payuResponse.isGoogleTezAvailable) {
            return
        }
        // The Google Pay SDK flow is used when its wrapper is bundled, otherwise the UPI intent flow
        try {
            val classLoader = PaymentHelper::class.java.classLoader
            classLoader?.loadClass("com.payu.gpay.GPayWrapper")
        } catch (e: Exception) {
            e.printStackTrace()
            if (payuResponse.isGenericIntentAvailable
                && UpiAppResolver.isUpiAppInstalled(mContext!!, "com.google.android.apps.nbu.paisa.user")
            ) {
                val intentOption = UPIOption()
                intentOption.paymentType = PaymentType.UPI_INTENT
                intentOption.packageName = "com.google.android.apps.nbu.paisa.user"

                val otherParams = HashMap<String, Any>()
                // These extra keys survive because createL1Mode adds pg and bankCode to an
                // existing map instead of replacing it.
                otherParams["isL1Option"] = true
                otherParams["upiAppName"] = "google_pay"
                intentOption.otherParams = otherParams
                val additionalCharge = payuResponse.googleTez.additionalCharge.toDoubleOrNull()
                val gst = payuResponse.taxSpecification?.upiTaxValue?.toDoubleOrNull()
                val gPayMode =
                    createL1Mode(
                        "Google Pay", intentOption, "upi", "INTENT", false, additionalCharge, gst
                    )

                mPaymentModes.add(gPayMode)
            }
            return
        }
        val upiOption = UPIOption()
        upiOption.paymentType = PaymentType.UPI
        val additionalCharge = payuResponse.googleTez.additionalCharge.toDoubleOrNull()
        val gst = payuResponse.taxSpecification?.upiTaxValue?.toDoubleOrNull()
        val gPayMode =
            createL1Mode("Google Pay", upiOption, "upi", "TEZ", false, additionalCharge, gst)
        mPaymentModes.add(gPayMode)
    }


    /**
     * Wraps a single option in an L1_OPTION mode. The option's bank name becomes the display name,
     * and paymentId becomes the bank code, which createPaymentModes uses when removing duplicates.
     * Existing otherParams keep their keys and gain "pg" and "bankCode".
     */
    fun createL1Mode(
        name: String,
        paymentOption: PaymentOption,
        pg: String,
        bankCode: String,
        isBankDown: Boolean,
        additionalCharge: Double?,
        gst: Double?
    ): PaymentMode {
        val l1Mode = PaymentMode()
        l1Mode.name = name
        l1Mode.type = PaymentType.L1_OPTION
        l1Mode.paymentId = bankCode

        val paymentOptionList = ArrayList<PaymentOption>()
        paymentOption.isBankDown = isBankDown
        paymentOption.bankName = name
        paymentOption.additionalCharge = additionalCharge
        paymentOption.gst = gst

        if (paymentOption.otherParams != null) {
            val otherParams = paymentOption.otherParams as? HashMap<String?, Any?>
            otherParams!!.put(
                "pg",
                pg
            )
            otherParams.put(
                "bankCode",
                bankCode
            )
        } else {
            val otherParams = HashMap<String?, Any?>()
            otherParams["pg"] = pg
            otherParams["bankCode"] = bankCode
            paymentOption.otherParams = otherParams
        }

        paymentOptionList.add(paymentOption)
        l1Mode.optionDetail = paymentOptionList
        return l1Mode

    }

    /**
     * Adds a wallet L1 mode when the response offers this wallet's intent. Below Android 7.0 the
     * app must also be installed.
     */
    fun addPhonePeMode(
        payuResponse: PayuResponse, mPaymentModes: ArrayList<PaymentMode>,
        mContext: Context?
    ) {
        if (!payuResponse.isPhonePeIntentAvailable) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !UpiAppResolver.isUpiAppInstalled(
                mContext!!,
                "com.phonepe.app"
            )
        ) return

        // When the wrapper class is present, the alternate intent bank code is used, and bank-down
        // state is looked up under that code.
        val isPhonePeIntentAvailable =
            PaymentHelper.isClassAvailable("com.payu.phonepe.PhonePeWrapper")

        var phonePeBankCode = "PHONEPE"
        if (isPhonePeIntentAvailable) {
            phonePeBankCode = "PPINTENT"
        }


        val walletOption = WalletOption()
        walletOption.paymentType = PaymentType.WALLET

        val isBankDown = PaymentHelper.isBankDownInList(
            phonePeBankCode,
            payuResponse.cashCard
        )
        val additionalCharge = PaymentHelper.getAdditionalCharge(
            "PhonePe",
            payuResponse.cashCard
        )
        val gst = payuResponse.taxSpecification?.cashTaxValue?.toDoubleOrNull()
        val phonePeMode = createL1Mode(
            "PhonePe",
            walletOption,
            "CASH",
            phonePeBankCode,
            isBankDown,
            additionalCharge,
            gst

        )
        mPaymentModes.add(phonePeMode)
    }

    /**
     * Adds a wallet L1 mode only when cash cards are available and the list contains this wallet's
     * code. Bank-down state and charge are looked up under that code.
     */
    fun addPaytmMode(payuResponse: PayuResponse, mPaymentModes: ArrayList<PaymentMode>) {

        if (!payuResponse.isCashCardAvailable) {
            return
        }

        val isWalletAvailable = PaymentHelper.isBankCodeAvailable(
            "PAYTM",
            payuResponse.cashCard
        )


        if (!isWalletAvailable) return

        val walletOption = WalletOption()
        walletOption.paymentType = PaymentType.WALLET

        val isBankDown = PaymentHelper.isBankDownInList(
            "PAYTM",
            payuResponse.cashCard
        )
        val additionalCharge = PaymentHelper.getAdditionalCharge(
            "PAYTM",
            payuResponse.cashCard
        )
        val gst = payuResponse.taxSpecification?.cashTaxValue?.toDoubleOrNull()
        val paytmMode = createL1Mode(
            "Paytm",
            walletOption,
            "CASH",
            "PAYTM",
            isBankDown,
            additionalCharge,
            gst
        )
        mPaymentModes.add(paytmMode)
    }

    /**
     * Expands one merchant-ordered entry into an L1 mode. UPI ids are compared ignoring case and
     * wallet ids exactly. Other types, unknown ids and a null response add nothing.
     */
    fun addModeForType(
        mContext: Context?,
        paymentId: String,
        paymentType: PaymentType,
        modes: ArrayList<PaymentMode>,
        payuResponse: PayuResponse?
    ) {

        when (paymentType) {
            PaymentType.UPI -> {
                if (paymentId.equals("Google Pay", true) && payuResponse != null) {
                    addGooglePayMode(payuResponse, mContext, modes)
                }
            }

            PaymentType.WALLET -> {
                if (paymentId == "PhonePe" && payuResponse != null) {
                    addPhonePeMode(payuResponse, modes, mContext)
                } else if (paymentId == "PAYTM" && payuResponse != null) {
                    addPaytmMode(payuResponse, modes)
                }
            }

            else -> {

            }
        }

    }

    /**
     * Read by every builder, so it must be set before createPaymentModes and createSavedCardModes.
     */
    fun setStandingInstructionMode(value: Boolean) {
        isStandingInstruction = value
    }

    /**
     * The maps are read by createPaymentModes, setEmiOptionList, addSodexoMode and
     * filterByEnforcedIbiboCode, so they must be set before building.
     */
    fun setEnforceIbiboMaps(enforceIbiboMaps: ArrayList<HashMap<String, String>>?) {
        this.enforceIbiboMaps = enforceIbiboMaps

    }
}
