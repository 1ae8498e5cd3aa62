/*
 * Extends PaymentCardViewModel into an EMI entry form: it takes an EMI option list and a payment
 * state from the parameter map, picks the visible fields per state, checks eligibility through the
 * API layer and hands the filled option to it on payment. onPhoneNumberEntered sends the first
 * option to verifyEligibilityAPI with this as listener, and eligibilityDetails publishes the
 * returned tenures or a not-eligible state. makePayment copies the form fields into the inherited
 * emiOption according to paymentState and then calls updatePaymentState.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

open class EmiViewModel(application: Application, mParam: Map<String, @JvmWildcard Any>) :
    PaymentCardViewModel(application), VerifyServiceListener {
    /**
     * emiList is required: a missing key fails the cast. Most methods read emiOptions[0], so the
     * list must be non-empty.
     */
    var emiOptions = mParam["emiList"] as ArrayList<PaymentOption>

    /**
     * Runs during construction before the properties declared below are initialised, so
     * setupEmiState may use only emiOptions and inherited state.
     */
    init {
        setupEmiState()
    }

    val progressValue = MutableLiveData<Int>()
    val showCardDetails = MutableLiveData<Boolean>()
    val titleText = MutableLiveData<String>()
    val bankMessage = MutableLiveData<String>()
    val tenureCount = MutableLiveData<Int>()
    val errorText = MutableLiveData<String>()
    val eligibilityLoading = MutableLiveData<Boolean>()
    val notEligible = MutableLiveData<Boolean>()
    val emiNotEligible = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    var showCardOption = MutableLiveData<Boolean>()
    var showBankOption = MutableLiveData<Boolean>()
    /**
     * Raw text set by the form; the extract helpers in makePayment trim phone and card number but
     * copy panNumber as is.
     */
    var phoneNumber = ""
    var cardNumber = ""
    var panNumber = ""

    /**
     * Assigned once in the second init block; null when the key is absent or holds another type.
     */
    val paymentState: PaymentState?


    val submitError = MutableLiveData<Boolean>()
    val notEligibleVisible = MutableLiveData<Boolean>()
    val verifyVisible = MutableLiveData<Boolean>()
    val tenureVisible = MutableLiveData<Boolean>()
    val cardVisible = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val bankNameLabel = MutableLiveData<String?>()

    init {
        paymentState = mParam["paymentState"] as? PaymentState
        setupInitialState()
    }

    /**
     * The trimmed number must be non-empty and pass both Utils checks; binLookedUp is set true and
     * cardBinChanged false so that updateSubmitState sees a looked-up, unchanged BIN.
     */
    fun validateBajajCard(bajajCardNumber: String) {
        val cleanedCardNumber = bajajCardNumber.trim()

        cardNumberValid = true
        cardNumberValid = cleanedCardNumber.isNotEmpty() &&
                Utils.isValidBajajcardNumber(cleanedCardNumber) &&
                Utils.luhn(cleanedCardNumber)

        binLookedUp = true

        cardBinChanged = false
        updateSubmitState()
    }


    /**
     * Validation uses the trimmed text; only a valid number with an EMIOption first entry starts
     * the eligibility call, which stores the number on that entry and shows eligibilityLoading
     * until eligibilityDetails clears it. updateSubmitState runs either way.
     */
    fun onPhoneNumberEntered(mobileNumber: String) {
        val phone = mobileNumber.trim()

        mobileNumberValid = phone.isNotEmpty() &&
                Utils.isValidPhoneNumber(phone)

        // API CALL ONLY IF VALID
        if (mobileNumberValid) {
            (emiOptions[0] as? EMIOption)?.let {
                it.phoneNumber = mobileNumber

                eligibilityLoading.value = true
                SdkUiInitializer.apiLayer
                    ?.verifyEligibilityAPI(it, this)
            }
        }

        updateSubmitState()
    }
    /**
     * Fills emiOption by state: CardnumTenureEligibility uses extractTenureOption,
     * MobilePanTenureEligibility uses extractBankMobilePanEligibility, and every other state, null
     * included, copies full card data. A null state is sent as CardTenureEligibility; with no
     * emiOption submitError is raised, and the analytics events are logged in both cases.
     */
    override fun makePayment() {

        when (paymentState)  {

            PaymentState.CardnumTenureEligibility -> {
                extractTenureOption()
            }

            PaymentState.MobilePanTenureEligibility -> {
                extractBankMobilePanEligibility()
            }

            else -> {
                extractCardAndTenureEligibility()
            }
        }

        val paymentFlowState = PaymentFlowState()
        paymentFlowState.paymentState = paymentState ?: PaymentState.CardTenureEligibility
        if (emiOption != null) {
            SdkUiInitializer.apiLayer?.let { apiLayer ->
                val paymentModel = Utils.getPaymentModel(emiOption!!, paymentFlowState)
                apiLayer.updatePaymentState(
                    paymentModel, ViewUtils.getToolbar(applicationContext, emiOption?.additionalCharge)
                )
            }
        } else {
            submitError.value = true
        }
        AnalyticsUtils.logSaveCard(applicationContext, "L4 EMI")
        val paymentOpt = PaymentOption()
        paymentOpt.paymentType = PaymentType.EMI
        AnalyticsUtils.logMakePaymentEvent(applicationContext, paymentOpt)
    }

    /**
     * populateCardOption fills cardOption first, then card number, BIN info, CVV, expiry and the
     * trimmed phone are copied.
     */
    private fun extractCardAndTenureEligibility() {
        populateCardOption(cardOption)
        emiOption?.cardNumber = cardOption.cardNumber
        emiOption?.cardBinInfo = cardOption.cardBinInfo
        emiOption?.phoneNumber = phoneNumber.trim()
        emiOption?.cvv = cardOption.cvv
        emiOption?.expiryMonth = cardOption.expiryMonth
        emiOption?.expiryYear = cardOption.expiryYear
    }

    /**
     * Copies only phone and PAN; no card data is set.
     */
    private fun extractBankMobilePanEligibility() {
        emiOption?.phoneNumber = phoneNumber.trim()
        emiOption?.panNumber = panNumber
    }

    /**
     * The card number comes from the cardNumber field, so " 1234 " becomes "1234"; CVV and expiry
     * are not copied.
     */
    private fun extractTenureOption() {
        applyCardToOption(cardOption)
        emiOption?.cardNumber = cardOption.cardNumber
        emiOption?.cardBinInfo = cardOption.cardBinInfo
        emiOption?.phoneNumber = phoneNumber.trim()
    }

    /**
     * A non-empty tenure list hides the not-eligible and verify views and publishes the tenures;
     * an empty or null one clears emiTenureSelected and shows the error, using the response
     * message unless it is empty.
     */
    override fun eligibilityDetails(apiResponse: ApiResponse) {
        //hide progress bar
        eligibilityLoading.value = false

        val eligibleTenures = Utils.getEligibleEmiTenuresList(apiResponse.paymentOptionList)

        if (!eligibleTenures.isNullOrEmpty()) {
            notEligibleVisible.value = false
            emiNotEligible.value = false
            verifyVisible.value = false
            tenureVisible.value = false
            errorMessage.value = null
            emiTenureOptions.value = eligibleTenures
        } else {
            emiTenureSelected = false
            notEligible.value = true
            notEligibleVisible.value = true
            emiNotEligible.value = true
            verifyVisible.value = true
            tenureVisible.value = true
            errorMessage.value =
                if (apiResponse.errorMessage.isEmpty())
                    applicationContext.getString(R.string.payu_emi_not_eligible_error)
                else
                    apiResponse.errorMessage
        }

        updateSubmitState()
    }

   /**
    * Sets the common fields, then the fields for the state; states other than the four below keep
    * only the common fields.
    */
   fun setupInitialState() {
        cardVisible.value = true
        loading.value = false
        titleText.value = applicationContext.getString(R.string.payu_enter_details)
        var bankOption: EMIOption?
        when (paymentState)  {
            // Overrides the bank-specific hint from setupEmiState and loads the bank image into
            // cardImage through a listener.
            PaymentState.CardnumTenureEligibility -> {
                bankOption = emiOptions[0] as? EMIOption
                showCardOption.value = true
                showBankOption.value = true
                cardNumberHint.value =
                    applicationContext.getString(R.string.payu_emi_card_number)
                emiLayoutVisible.value = true
                bankNameLabel.value =  bankOption?.bankName

                bankOption?.let {
                    val param = ImageParam(it, false, R.drawable.payu_wallet)

                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        param,
                        object : OnFetchImageListener {
                            override fun onImageGenerated(result: ImageDetails) {
                                this@EmiViewModel.cardImage.value = result
                            }
                        }
                    )
                }
            }
            // Mobile states preset mobileNumberValid true and show the not-eligible error up front
            // when Utils.isEligibleForEMI rejects the list.
            PaymentState.CardnumMobileTenureEligibility -> {
                showMobileNumberView.value = true
                mobileNumberValid = true
                titleText.value = applicationContext.getString(R.string.payu_enter_details)
                if (!Utils.isEligibleForEMI(emiOptions)) {
                    notEligibleVisible.value = true
                    emiNotEligible.value = true
                    errorMessage.value = applicationContext.getString(R.string.payu_emi_not_eligible_error)
                }

                bankOption = emiOptions[0] as? EMIOption

                bankOption?.let {

                    if (!it.supportedBins.isNullOrEmpty()) {
                        // Replaces the value setupEmiState stored; an empty list becomes null
                        // here, while setupEmiState copied it unchanged.
                        supportedBins = it.supportedBins
                    } else {
                        supportedBins = null
                    }
                    bankMessage.value = applicationContext.getString(
                        R.string.payu_mobile_number_registered_with_bank, it.bankName
                    )
                }
            }
            // Like the previous state, but it hides the card view and also shows the verify view.
            PaymentState.CardMobileTenureEligibility -> {
                showMobileNumberView.value = true
                cardVisible.value = false
                mobileNumberValid = true
                titleText.value = applicationContext.getString(R.string.payu_enter_details)

                if (!Utils.isEligibleForEMI(emiOptions)) {
                notEligibleVisible.value = true
                emiNotEligible.value = true
                verifyVisible.value = true
                errorMessage.value = applicationContext.getString(R.string.payu_emi_not_eligible_error)
                }
                bankOption = emiOptions[0] as? EMIOption
                bankOption?.let {
                    if (!it.supportedBins.isNullOrEmpty()) {
                        supportedBins = it.supportedBins;
                    } else {
                        supportedBins = null
                    }
                    bankMessage.value = applicationContext.getString(
                        R.string.payu_mobile_number_registered_with_bank, it.bankName
                    )
                }
            }
            // Presets the card flags to what validateBajajCard leaves after a valid number, and
            // shows the card, expiry, CVV and mobile views.
            PaymentState.MobilePanTenureEligibility -> {
                showMobileNumberView.value = true
                cardVisible.value = true
                expiryVisible.value = true
                cvvVisible.value = true
                hasUserCredential.value = false
                cardNumberValid = true
                binLookedUp = true
                cardBinChanged = false
                titleText.value = applicationContext.getString(R.string.payu_enter_details)

                if (!Utils.isEligibleForEMI(emiOptions)) {
                    emiNotEligible.value = true
                    errorMessage.value = applicationContext.getString(R.string.payu_emi_not_eligible_error)
                }
                bankOption = emiOptions[0] as? EMIOption
                bankOption?.let {
                    if (!it.supportedBins.isNullOrEmpty()) {
                        supportedBins = it.supportedBins
                    } else {
                        supportedBins = null
                    }
                    bankMessage.value = applicationContext.getString(
                        R.string.payu_mobile_number_registered_with_bank, it.bankName
                    )
                }

            }

           else ->{}
        }
    }



    /**
     * Mutates the given option in place and replaces any previous payment type with CARD.
     */
    fun applyCardToOption(cardOption: CardOption) {
        cardOption.cardNumber = cardNumber.trim()
        cardOption.paymentType = PaymentType.CARD
    }

    /**
     * A non-empty eligible list replaces emiOptions and is published as tenure options; otherwise
     * the original list stays and emiTenureOptions is left unset. The tenure layout is shown
     * either way.
     */
    private fun setupEmiState() {
        val eligibleEmiTenures = Utils.getEligibleEmiTenuresList(emiOptions)

        if (!eligibleEmiTenures.isNullOrEmpty()) {
            emiOptions = eligibleEmiTenures
            emiTenureOptions.value = eligibleEmiTenures
        }
        showEmiTenureLayout.value = true
        emiOptionsReset.value = false
        // This local shadows the inherited emiOption and only seeds supportedBins, bankShortName
        // and the hint, so bank X gives "X " plus the card number string.
        val emiOption: EMIOption? = emiOptions[0] as? EMIOption
        if (emiOption != null) {
            supportedBins = emiOption.supportedBins
            bankShortName = emiOption.bankShortName
            cardNumberHint.value = emiOption.bankName + " " + applicationContext.getString(R.string.payu_card_number)
        }

        val customNoteDetails = SdkUiInitializer.apiLayer?.config?.customNoteDetails
        emiLabel.value = Utils.getCustomeNoteDetails(PaymentType.EMI, customNoteDetails)
        // An otherParams value that is not a HashMap is passed on as null.
        val bankCode: String? =
            Utils.getValueFromPaymentOption(
                "bankCode",
                emiOption?.otherParams as? HashMap<String, Any?>
            ) as String?
        if (bankCode != null) {
            // Only ZESTMON sets emiBankCode and offerApplied. For other bank codes both are left
            // unchanged.
            if (bankCode == "ZESTMON") {
                emiBankCode.value = bankCode
                offerApplied.value = Utils.isOfferAvailable(bankCode, PaymentType.EMI)
            }
        }
    }
}
