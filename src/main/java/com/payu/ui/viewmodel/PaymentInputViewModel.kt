/*
 * Drives an input screen where the user types a phone number or a UPI VPA for a wallet, UPI, EMI
 * or BNPL payment option, and exposes the screen state as LiveData. The constructor reads a
 * PaymentModel from the parameter map, and init fills in the title, image, hint, input type and
 * maximum length through setupOption, based on the payment type and flow state. As the text
 * changes, onNumberChanged and updateSuggestions check it locally and filter UPI handle
 * suggestions. verifyNumber and validatePhone send eligibility requests through the SDK api layer,
 * which answers through eligibilityDetails on this object as its VerifyServiceListener. The
 * results drive the verify button, the message and the colors, and submitNumber then writes the
 * entry into the selected option and asks the api layer to move the payment state forward.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

class PaymentInputViewModel(
    application: Application,
    mParam: Map<String, Any>
) : AndroidViewModel(application), VerifyServiceListener {

    /**
     * Read once, at construction. The cast fails when the map has no PaymentModel under this key,
     * so the ViewModel cannot be built without one.
     */
    private  val paymentModel = mParam["paymentModel"] as PaymentModel

    //payment option
    private var selectedOption: PaymentOption? = paymentModel.paymentOption
    /**
     * Taken from the initial option and never reassigned. After a successful EMI check,
     * selectedOption is replaced by the option from the API, but the type stays the same.
     */
    private var selectedType: PaymentType? = selectedOption?.paymentType

    //paymentFlow
    private var flowState: PaymentFlowState? = paymentModel.paymentFlowState

    /**
     * Written by validatePhone and by the EMI and BNPL eligibility results, but read only inside
     * validatePhone to decide whether eligibility is evaluated.
     */
    private var isEligible = false
    /**
     * The latest text passed to onNumberChanged, and null before the first change. setVpaHandle
     * builds on it, and the UPI eligibility callback compares it with lastQuery.
     */
    private var lastNumber: String? = null
    /**
     * False on the first onNumberChanged call and true on every later one. For example, typing '9'
     * gives false and then '98' gives true. validatePhone uses it to call the eligibility API
     * instead of relying on the eligible flag passed in.
     */
    private var hasPreviousNumber: Boolean = false

    val titleText = MutableLiveData<String>()
    val bankName = MutableLiveData<String>()
    val hintText = MutableLiveData<String>()
    /**
     * InputType flags that setupOption sets from the payment state: digits for mobile entry,
     * email-style text for VPA entry.
     */
    val inputType = MutableLiveData<Int>()
    val maxLength = MutableLiveData<Int>()
    val isLoaded = MutableLiveData<Boolean>()
    /**
     * Set inside OnFetchImageListener callbacks, so it can change after setupOption has returned.
     */
    val paymentImage = MutableLiveData<ImageDetails>()
    /**
     * Reset to false on every text change. It is turned on only by a locally valid phone number or
     * by a positive eligibility response.
     */
    val verifyEnabled = MutableLiveData<Boolean>()
    //whether the entered number or VPA is valid
    val isValidNumber = MutableLiveData<Boolean>()
    /**
     * True while an eligibility request is running. The response handlers and showError clear it.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Set to true only after a successful wallet or UPI check, and cleared on each text change and
     * on errors.
     */
    val isProcessing = MutableLiveData<Boolean>()
    val showNumberError = MutableLiveData<Boolean>()
    val isWalletSelected = MutableLiveData<Boolean>()
    /**
     * Typed Any because it holds either a color resource id or the primaryColor string from the
     * SDK config, as applyTheme shows.
     */
    val colorValue = MutableLiveData<Any>()
    val messageText = MutableLiveData<String>()
    /**
     * A color resource id: one value for success messages, another for errors.
     */
    val messageColor = MutableLiveData<Int>()
    val showStatus = MutableLiveData<Boolean>()
    val showMessage = MutableLiveData<Boolean>()
    val phoneNumberText = MutableLiveData<String>()
    var customNote = MutableLiveData<String>()

    /**
     * In the EMI mobile-eligibility branch only its first element is read, and it is read with
     * get(0), so the list must be non-empty there.
     */
    private var optionList: ArrayList<PaymentOption>?= paymentModel.paymentOptionList

    //Mobile eligibility is required only in the MobileEligibility state
    private var mobileEligibilityRequired: Boolean = false
    private var sessionFlag = false
    private val application: Application = application
    /**
     * True when Utils.getSIParams returns non-null. It is refreshed by updateSiAvailability.
     */
    val siAvailable = MutableLiveData<Boolean>()
    /**
     * Set only when a UPI check fails while SI params are present.
     */
    val siActive = MutableLiveData<Boolean>()
    val isPhoneValid = MutableLiveData<Boolean>()
    var vpaSuggestion = MutableLiveData<String>()
    var maxHintLength = MutableLiveData<Int>()
    /**
     * Written by setVpaHandle with the typed text joined to the chosen handle.
     */
    val vpaText = MutableLiveData<String>()
    /**
     * The full handle list of the UPI option. filterSuggestions falls back to it when the text was
     * not simply extended at its end.
     */
    private var upiHandles: ArrayList<String> = ArrayList()
    /**
     * A narrowing cache that each filterSuggestions call replaces with its result, so typing
     * further only searches the previous matches.
     */
    private var suggestions: ArrayList<String> = ArrayList()
    /**
     * The text most recently passed to verifyNumber. After a UPI response it is compared with
     * lastNumber, so that text typed in the meantime is verified too.
     */
    private var lastQuery: String = ""
    var showSuggestions = MutableLiveData<Boolean>()
    var cursorPosition = MutableLiveData<Int>()
    var showEmptyError = MutableLiveData<Boolean>()

    /**
     * Runs after every property initializer above, so all LiveData fields exist before setupOption
     * writes them. When the model has no paymentOption, no type or state setup happens.
     */
    init {

        updateEligibilityFlag()
        selectedOption?.let {
            setupOption(it, selectedType, flowState?.paymentState)
        }
        updateSiAvailability()
    }

    fun filterSuggestions(s: String, beforeTxt: String): ArrayList<String> {

        val list: ArrayList<String> = ArrayList()
        val startIndex = s.lastIndexOf('@')

        if (s.contains("@")) {
            val query = s.substring(startIndex)

            if (s.length >= beforeTxt.length && s.startsWith(beforeTxt)) {
                suggestions.forEach {
                    if (it.startsWith(query)) {
                        list.add(it)
                    }
                }
            } else {
                upiHandles.forEach {
                    if (it.startsWith(query)) {
                        list.add(it)
                    }
                }
            }
        }
        // Stores the result, so that the next call that only appends characters searches this
        // smaller list.
        suggestions.clear()
        suggestions.addAll(list)
        return list
    }

    fun updateSuggestions(s: String, beforeTxt: String) {

        val startIndex = s.lastIndexOf('@')

        if (s.contains("@")) {
            val list = filterSuggestions(s, beforeTxt)
            if (list.size > 0) {
                showSuggestions.value = true
            } else {
                showSuggestions.value = false
            }
            // An exact match means a complete VPA has been typed or chosen, so no further key
            // press is needed before verifying.
            if (list.contains(s.subSequence(startIndex, s.length).toString())) {
                verifyNumber(s)
                if (s.subSequence(0, s.length - 1)
                        .toString() == beforeTxt || s.startsWith(beforeTxt)
                ) {
                    // Puts the cursor after the inserted handle when the change was an append or
                    // an insertion at the end.
                    cursorPosition.value = s.length
                }
            }
        }
    }

    /**
     * Called on each text change. It first resets the verify, message and processing state. It
     * then checks mobile numbers per payment type in the MobileEligibility state, and VPA or phone
     * entries in the VPAEligibility state. Other states only get the reset.
     */
    fun onNumberChanged(number: String) {

        isProcessing.value = false
        showNumberError.value = true
        verifyEnabled.value = false
        showMessage.value = false
        // Must run before lastNumber is overwritten. It is true for every change after the first,
        // and that makes validatePhone go to the API.
        hasPreviousNumber = lastNumber != null
        lastNumber = number

        when (flowState?.paymentState) {
            PaymentState.MobileEligibility -> {

                when (selectedType) {

                    PaymentType.EMI -> {
                        // Reads the first entry of optionList, not selectedOption. When that entry
                        // is not an EMIOption, as? gives null and the number is not checked.
                        val emiOption = optionList?.get(0) as? EMIOption
                        emiOption?.let { option ->
                            validatePhone(option, number, option.isEligible)
                        }
                    }

                    PaymentType.WALLET -> {
                        // For TWID the number is only checked locally and enables verify directly;
                        // other wallets, with or without otherParams, just mark it valid.
                        val otherParams = (selectedOption?.otherParams) as? HashMap<*, *>
                        if (otherParams?.get("bankCode") == "TWID") {
                            verifyEnabled.value = Utils.isValidPhoneNumber(number)
                        } else {
                            isValidNumber.value = Utils.isValidPhoneNumber(number)
                        }
                    }
                    // UPI entry gets no check in the mobile state.
                    PaymentType.UPI -> {
                    }

                    PaymentType.BNPL -> {
                        // For BNPL, selectedOption must be a BnplOption, because this cast is
                        // unchecked.
                        val bnplOption = selectedOption as BnplOption
                        validatePhone(bnplOption, number, bnplOption.isEligible)
                    }

                    else -> { }
                }
            }

            // With SI params present, any non-blank text counts as valid and a supported-VPA note
            // is shown. Without them, text containing '@' is treated as a VPA and other text as a
            // phone number. isValidNumber and showSuggestions are set again after that branch, so
            // they end up as "non-blank" and "contains '@'". For example, '9876543210' ends with
            // isValidNumber true, showSuggestions false, and verify enabled if
            // Utils.isValidPhoneNumber accepts it.
            PaymentState.VPAEligibility -> {
                if (Utils.getSIParams() != null) {
                    isValidNumber.value =  number.trim().isNotEmpty()
                    messageText.value = application.getString(R.string.payu_vpa_supported_text)
                    showMessage.value = true
                    messageColor.value = R.color.payu_color_0065ff
                    showSuggestions.value = number.contains('@')
                } else {
                    showNumberError.value = false
                    if (number.trim().isNotEmpty()) {
                        vpaSuggestion.value = ""
                        showNumberError.value = number.contains('@')
                        isValidNumber.value = number.contains('@')
                        isPhoneValid.value = !number.contains('@') && Utils.isValidNumber(number)
                        showSuggestions.value = number.contains('@')
                        // Only a valid phone number turns verify on here. A VPA gets it from a
                        // successful eligibility response instead.
                        if (Utils.isValidPhoneNumber(number)) verifyEnabled.value = true
                    } else {
                        isPhoneValid.value = false
                    }
                    showSuggestions.value = number.contains('@')
                    isValidNumber.value = number.trim().isNotEmpty()
                }
            }
            else -> {}
        }
    }

    /**
     * Writes the trimmed entry into the selected option, as a phone number or, for UPI text
     * containing '@', as the VPA. It then passes the model from Utils.getPaymentModel and a
     * toolbar built from the option's additional charge to apiLayer.updatePaymentState.
     */
    fun submitNumber(number: String) {

        val submitValue = number.trim()

        selectedOption?.let {

            when (selectedType) {

                PaymentType.WALLET -> {
                    val options = selectedOption as WalletOption
                    options.phoneNumber = submitValue
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(options, flowState),
                        (ViewUtils.getToolbar(application, options.additionalCharge))
                    )
                }

                PaymentType.UPI -> {
                    val options = selectedOption as UPIOption
                    // The untrimmed text is checked for '@'. Text without '@' is sent as a phone
                    // number, and fixed bankCode and pg params replace the option's otherParams.
                    if (number.contains('@')) {
                        options.vpa = submitValue
                    } else {
                        val map = HashMap<String, String>()
                        map["bankCode"] = "TEZOMNI"
                        map["pg"] = "UPI"
                        options.phoneNumber = submitValue
                        options.otherParams = map
                    }

                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(options, flowState),
                        (ViewUtils.getToolbar(application, options.additionalCharge))
                    )
                }

                PaymentType.EMI -> {
                    val options = selectedOption as EMIOption
                    options.phoneNumber = submitValue
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(options, flowState),
                        (ViewUtils.getToolbar(application, options.additionalCharge))
                    )
                }

                PaymentType.BNPL -> {
                    selectedOption?.phoneNumber = submitValue
                    // For BNPL, nothing is sent when Utils.getPaymentModel returns null.
                    selectedOption?.let { option ->
                        Utils.getPaymentModel(option, flowState)?.let { model ->
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                model,
                                (ViewUtils.getToolbar(application, selectedOption?.additionalCharge))
                            )
                        }
                    }
                }
                else -> {}
            }

        } ?: let {
            // Reached only when there is no selectedOption.
            showEmptyError.value = true
        }
    }

    /**
     * Keeps the last 10 characters of the trimmed number, so anything before them, such as a
     * prefix, is dropped. For example, '+1 2345678901' becomes '2345678901', which is verified
     * right away. Clearing mobileEligibilityRequired makes applyTheme hide the status for a valid
     * entry.
     */
    fun onPhoneNumberSelected(number: String) {
        mobileEligibilityRequired = false
        phoneNumberText.value = number.trim().takeLast(10)
        verifyNumber(phoneNumberText.value!!)
    }

    /**
     * Fills the screen content in two passes: first by payment type (title, bank name, image and
     * custom note), then by payment state (input type, maximum length and hint). The parameters
     * shadow the properties of the same names. Wallet, EMI and BNPL need a non-null option,
     * because of the !! in their image requests.
     */
    fun setupOption(
        selectedOption: PaymentOption?,
        selectedType: PaymentType?,
        paymentState: PaymentState?
    ) {

        when (selectedType) {

            PaymentType.WALLET -> {
                titleText.value = selectedOption?.bankName
                bankName.value = selectedOption?.bankName
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(selectedOption!!, false, R.drawable.payu_wallet),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageResult: ImageDetails) {
                            paymentImage.value = imageResult
                        }
                    }
                )

                customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.WALLET,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )

                // Hides the number error for the one wallet bankCode that onNumberChanged only
                // checks locally and verifyNumber does not send to the API.
                if (selectedOption?.otherParams != null) {
                    val hashMap = selectedOption.otherParams as HashMap<*, *>
                    if (hashMap["bankCode"] == "TWID") {
                        showNumberError.value = false
                    }
                }
            }

            PaymentType.UPI -> {
                val upiOption = selectedOption as UPIOption
                upiHandles = upiOption.upiHandles
                // a separate copy, so that filtering the suggestions does not change the handle list
                suggestions = ArrayList(upiOption.upiHandles)
                titleText.value = application.getString(R.string.payu_pay_by_upi_id)
                bankName.value = ""
                phoneNumberText.value = ""

                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(
                        upiOption,
                        false,
                        R.drawable.payu_bhim_upi
                    ),
                    object : OnFetchImageListener {

                        override fun onImageGenerated(imageResult: ImageDetails) {
                            paymentImage.value = imageResult
                        }
                    }
                )
                customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.UPI,
                    SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }

            PaymentType.EMI -> {
                titleText.value = selectedOption?.bankName
                bankName.value = selectedOption?.bankName
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(
                        selectedOption!!,
                        false,
                        R.drawable.payu_emi_zest_money
                    ),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageResult: ImageDetails) {
                            paymentImage.value = imageResult
                        }
                    }
                )
            }

            PaymentType.BNPL -> {
                titleText.value = "ENTER CREDENTIAL"
                bankName.value = selectedOption?.bankName
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(
                        selectedOption!!,
                        false,
                        R.drawable.payu_wallet
                    ),
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageResult: ImageDetails) {
                            paymentImage.value = imageResult
                        }
                    }
                )

                customNote.value = Utils.getCustomeNoteDetails(PaymentType.BNPL, SdkUiInitializer.apiLayer?.config?.customNoteDetails)
            }

            else -> { }
        }

        // Runs for every type, including ones with no case above, and resets the verify,
        // VPA-suggestion and phone-valid state each time.
        isLoaded.value = true
        verifyEnabled.value = false
        vpaSuggestion.value = null
        isPhoneValid.value = false

        when (paymentState) {

            PaymentState.MobileEligibility -> {
                inputType.value = InputType.TYPE_CLASS_NUMBER
                maxLength.value = 10
                // The EMI check below overwrites this hint in both of its branches.
                hintText.value = Utils.phoneNumberLabel(selectedType)

                if (selectedType?.name == PaymentType.EMI.name) {
                    hintText.value = application.getString(
                        R.string.payu_mobile_number_registered_with_bank,
                        selectedOption?.bankName
                    )
                } else {
                    hintText.value = application.getString(R.string.payu_phone_number)
                }
            }

            PaymentState.VPAEligibility -> {

                // VPA or phone entry: text input with the email-address variation and up to 100
                // characters, compared with 10 digits in the mobile state.
                inputType.value = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                maxLength.value = 100
                hintText.value = application.getString(R.string.payu_upi_id_or_phone_number)
            }
            else -> {}

        }
    }

    fun updateSiAvailability() {

        val siParams = Utils.getSIParams()
        siAvailable.value = siParams != null
    }

    /**
     * Stores the trimmed number on the option. Only when the number is a valid phone number does
     * it decide eligibility. After the first text change it asks the API, and the answer arrives
     * in eligibilityDetails. On the very first value it uses the eligible flag passed in, which
     * turns verify on or shows the not-eligible error. Invalid input leaves verify off and the
     * status unchanged.
     */
    fun validatePhone(
        option: PaymentOption,
        value: String,
        eligible: Boolean
    ) {

        showNumberError.value = false
        verifyEnabled.value = false
        option.phoneNumber = value.trim()

        // isNotEmpty checks the untrimmed text, while the phone check uses the trimmed text.
        isEligible = value.isNotEmpty() && Utils.isValidPhoneNumber(value.trim())

        if (isEligible) {

            if (hasPreviousNumber) {
                isLoading.value = true
                SdkUiInitializer.apiLayer?.verifyEligibilityAPI(option, this)
            } else {
                when {
                    eligible -> {
                        verifyEnabled.value = true
                        colorValue.value = R.color.one_payu_colorPrimary
                        showMessage.value = false
                    }
                    else -> {
                        showMessage.value = true
                        messageText.value = application.getString(R.string.mobile_not_eligibile_error)
                        isEligible = false
                        verifyEnabled.value = false
                        colorValue.value = R.color.design_default_color_error
                    }
                }
            }

            // Shown in every eligible case, including while the API request is still running.
            showStatus.value = true
        }
    }

    /**
     * For a valid entry, the status is shown only on a SIM-capable device while mobile eligibility
     * is still required. The color is the configured primaryColor string or, if that is null or
     * empty, the default primary resource. An invalid entry always shows the status with a fixed
     * color resource.
     */
    fun applyTheme(isValidCard: Boolean) {

        if (isValidCard) {
            if (!ViewUtils.isSimSupport(application) || !mobileEligibilityRequired) {
                showStatus.value = false
            } else {
                showStatus.value = true
                isWalletSelected.value = selectedType == PaymentType.WALLET
            }

            val primaryColor =
                SdkUiInitializer.apiLayer?.config?.primaryColor

            if (primaryColor.isNullOrEmpty()) {
                colorValue.value = R.color.one_payu_colorPrimary
            } else {
                colorValue.value = SdkUiInitializer.apiLayer?.config?.primaryColor
            }

        } else {
            showStatus.value = true
            colorValue.value = R.color.payu_color_338f9dbd
        }
    }

    fun setVpaHandle(name: String) {
        vpaText.value = "${lastNumber?.let { it.subSequence(0, it.lastIndexOf('@')) }}$name"
    }

    /**
     * Hides suggestions and records the text. Non-blank text then goes to an eligibility request,
     * answered in eligibilityDetails, for wallets (except the locally checked bankCode), for UPI
     * with a valid VPA, and for BNPL. An invalid VPA fails at once through showError. EMI requests
     * come from validatePhone instead.
     */
    fun verifyNumber(number: String) {

        // Set before the blank check, so it always holds the latest text that was attempted.
        lastQuery = number
        showSuggestions.value = false
        val submitValue = number.trim()
        if (number.trim().isEmpty()) {
            return
        }

        when (selectedType) {

            PaymentType.WALLET -> {
                val hashMap =
                    (selectedOption?.otherParams as? HashMap<*, *>)
                if (!(hashMap?.get("bankCode") == "TWID")) {
                    isLoading.value = true
                    showNumberError.value = false
                    (selectedOption as WalletOption).phoneNumber = submitValue
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                        selectedOption as WalletOption,
                        this
                    )
                }
            }

            PaymentType.UPI -> {
                if (Utils.isValidVPA(submitValue)) {
                    isLoading.value = true
                    showNumberError.value = false
                    (selectedOption as UPIOption).vpa = submitValue

                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                        selectedOption as UPIOption,
                        this
                    )
                } else {
                    showError(application.getString(R.string.payu_invalid_vpa))
                    AnalyticsUtils.logVerifyVpa(application, "Verify VPA", false)
                }
            }

            PaymentType.BNPL -> {
                isLoading.value = true
                showNumberError.value = false
                selectedOption?.phoneNumber = submitValue

                selectedOption?.let {
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                        it,
                        this
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * The api layer's callback for requests sent by verifyNumber or validatePhone, branched on
     * selectedType. Wallet and UPI read apiResponse.status, where null skips both the success and
     * the failure branch. EMI and BNPL read isEligible of the first returned option.
     */
    override fun eligibilityDetails(apiResponse: ApiResponse) {

        when (selectedType) {
            PaymentType.WALLET -> {
                if (apiResponse.status == true) {

                    showNumberError.value = false
                    isLoading.value = false
                    isProcessing.value = true
                    showMessage.value = true
                    messageText.value = apiResponse.successMessage
                    messageColor.value = R.color.payu_color_36b37e
                    verifyEnabled.value = true
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.WALLET,
                            it,
                            true
                        )
                    }
                } else if (apiResponse.status == false) {
                    showError(apiResponse.errorMessage)
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.WALLET,
                            it,
                            false
                        )
                    }
                }
            }

            PaymentType.UPI -> {
                if (apiResponse.status == true) {

                    showNumberError.value = false
                    isLoading.value = false
                    isProcessing.value = true
                    showMessage.value = true
                    messageText.value = apiResponse.successMessage
                    messageColor.value = R.color.payu_color_36b37e
                    verifyEnabled.value = true
                    AnalyticsUtils.logVerifyVpa(application, "Verify VPA", true)
                } else if (apiResponse.status == false) {

                    // With SI params present, a failed check is not shown as an error. siActive is
                    // set and the supported-VPA note is shown, with verify turned off.
                    if (Utils.getSIParams() != null) {
                        siActive.value = true
                        messageText.value = application.getString(R.string.payu_vpa_supported_text)
                        showMessage.value = true
                        showNumberError.value = true
                        isLoading.value = false
                        isProcessing.value = false
                        verifyEnabled.value = false
                    } else {
                        showError(apiResponse.errorMessage)
                        AnalyticsUtils.logVerifyVpa(application, "Verify VPA", false)
                    }
                }

                // If the text changed while the request ran, the newer text is verified too. For
                // example, a request for 'name@ab' while the field now shows 'name@abc' triggers
                // verifyNumber('name@abc'), so the last result matches the screen.
                if (lastNumber != null && lastNumber != lastQuery) {
                    verifyNumber(lastNumber!!)
                }
                showStatus.value = true
                if (apiResponse.status == true) colorValue.value = R.color.payu_color_338f9dbd
            }

            PaymentType.EMI -> {

                // A response without an EMIOption first, as from a failed check, is not eligible.
                // On success, it replaces selectedOption, so submitNumber sends the option
                // returned by the API.
                val emiOption =
                    (apiResponse.paymentOptionList?.firstOrNull() as? EMIOption)
                if (emiOption?.isEligible == true) {
                    showMessage.value = false
                    isEligible = true
                    verifyEnabled.value = true
                    selectedOption = emiOption
                } else {
                    showMessage.value = true
                    messageText.value = application.getString(R.string.mobile_not_eligibile_error)
                    isEligible = false
                    verifyEnabled.value = false
                    colorValue.value = R.color.design_default_color_error
                }
                showNumberError.value = false
                isLoading.value = false
            }

            PaymentType.BNPL -> {

                // When the list is null or its first element is not a BnplOption, neither
                // eligibility branch runs, and only the error and loading flags below are cleared.
                val bnplOption = (apiResponse.paymentOptionList?.get(0) as? BnplOption)
                if (bnplOption?.isEligible == true) {
                    showMessage.value = false
                    messageColor.value = R.color.payu_color_36b37e
                    colorValue.value =
                        R.color.one_payu_colorPrimary
                    verifyEnabled.value = true

                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.BNPL,
                            it,
                            true
                        )
                    }
                } else if (bnplOption?.isEligible == false) {
                    showMessage.value = true
                    messageText.value = application.getString(R.string.mobile_not_eligibile_error)
                    isEligible = false
                    verifyEnabled.value = false
                    colorValue.value = R.color.payu_color_de350b
                    messageColor.value = R.color.payu_color_de350b
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.BNPL,
                            it,
                            false
                        )
                    }
                }
                showNumberError.value = false
                isLoading.value = false
            }

            else -> { }
        }
    }

    /**
     * Shared failure display for the wallet and UPI paths and for an invalid VPA. It stops loading
     * and processing, turns verify off, and shows the message, with the same error color for the
     * message and the accent.
     */
    fun showError(errorMessage: String) {
        showNumberError.value = true
        isLoading.value = false
        isProcessing.value = false
        verifyEnabled.value = false
        showMessage.value = true
        messageText.value = errorMessage
        messageColor.value = R.color.payu_color_de350b
        colorValue.value = R.color.payu_color_de350b
    }

    /**
     * Derives the flag from flowState. A null flowState or any other state gives false.
     */
    fun updateEligibilityFlag() {

        mobileEligibilityRequired =
            (flowState?.paymentState == PaymentState.MobileEligibility)
    }
}
