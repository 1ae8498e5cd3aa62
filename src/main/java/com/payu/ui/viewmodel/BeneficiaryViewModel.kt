/*
 * Holds the state of a form for a bank-account beneficiary (name, account number, IFSC, account
 * type and an optional verification mode) and publishes it to the view through LiveData. Each
 * validate method sets one private flag, and updateSubmitEnabled combines those flags into
 * submitEnabled. IFSC validation starts an asynchronous lookup through apiLayer, and the answer
 * comes back through this object's listener methods. The constructor reads the PaymentModel before
 * anything else runs. makePayment attaches the entered details to the standing-instruction
 * parameters and then moves the payment flow forward through apiLayer.
 */
package com.payu.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.IFSCDetails
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer.apiLayer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * Implements the IFSC listener so that validateIfsc can pass this object to fetchIFSCDetails and
 * receive the result, the error and the progress-dialog calls.
 */
class BeneficiaryViewModel(application: Application, param: Map<String, Any>) : AndroidViewModel(application), OnIFSCDetailsListener {
    val imageDetails = MutableLiveData<ImageDetails>()
    val progressVisible = MutableLiveData<Boolean>()
    val progressDialogVisible = MutableLiveData<Boolean>()
    private var application: Application = application
    val colorRes = MutableLiveData<Int>()
    val labelColorRes = MutableLiveData<Int>()
    val submitEnabled = MutableLiveData<Boolean>()
    val successVisible = MutableLiveData<Boolean>()
    val ifscError = MutableLiveData<String?>()
    val branchCity = MutableLiveData<String?>()
    val siEnabled = MutableLiveData<Boolean>()
    val verificationModeValid = MutableLiveData<Boolean>()
    val accountNumberLabel = MutableLiveData<String>()
    var customNote: MutableLiveData<String?> = MutableLiveData()
    /**
     * Stays empty until selectPaymentMode runs; makePayment sends it to the beneficiary builder
     * only when it is non-empty.
     */
    var verificationMode = ""
    var nameValid = false
    val modeLabel = MutableLiveData<String>()
    /**
     * The last trimmed code given to validateIfsc. A lookup answer for any other code is ignored.
     */
    var ifscCode: String = ""
    var ifscValid = false
    var modeSelected = false
    var accountTypeValid = false
    var accountNumberValid = false
    var paymentOption: PaymentOption? = null
    var paymentFlowState: PaymentFlowState? = null
    val accountNumberErrorVisible = MutableLiveData<Boolean>()
    /**
     * These colour holders contain either the configured primary colour string or a colour
     * resource id (Int), so observers must handle both types.
     */
    val accountNumberColor = MutableLiveData<Any>()
    val otpColor = MutableLiveData<Any>()
    val ifscColor = MutableLiveData<Any>()
    val accountTypeColor = MutableLiveData<Any>()
    val nameColor = MutableLiveData<Any>()

    init {
        // Throws if the "paymentModel" key is missing or holds another type. loadPaymentImage also
        // needs a non-null paymentOption.
        val paymentModel = param["paymentModel"] as PaymentModel
        this.paymentOption = paymentModel.paymentOption
        this.paymentFlowState = paymentModel.paymentFlowState
        updateBankLabel(paymentOption)
        loadPaymentImage()
        checkSiEnabled()
        this.customNote.value = Utils.getCustomeNoteDetails(PaymentType.NB, apiLayer?.config?.customNoteDetails)
        // This must run before updateSubmitEnabled is called, because that method dereferences
        // verificationModeValid with !!.
        updateVerificationModeValid(paymentOption)
    }

    fun updateBankLabel(paymentOption: PaymentOption?) {
        paymentOption?.let {
            val label = application.getString(R.string.payu_bank_account_number, it.bankName)
            accountNumberLabel.value = label
        }
    }

    fun updateVerificationModeValid(paymentOption: PaymentOption?) {
        val modes = paymentOption?.verificationModeList
        // A choice is offered only when both "NB" and "DC" are listed: ["NB","DC"] gives true,
        // while ["NB"] or ["NB","UPI"] gives false.
        verificationModeValid.value = modes != null && modes.size > 1 && modes.contains("NB") && modes.contains("DC")
    }

    fun validateName(name: String?) {
        // Whitespace-only input such as "  " counts as invalid. This does not refresh
        // submitEnabled, so the caller must call updateSubmitEnabled.
        nameValid = name != null && name.isNotEmpty() && name.trim().isNotEmpty()
    }

    fun selectPaymentMode(mode: String) {
        modeSelected = true
        setNameColor(true)
        verificationMode = mode
        // An unrecognised mode is still stored in verificationMode, but modeLabel keeps its
        // previous text.
        if ("NET_BANKING" == mode) {
            modeLabel.value = application.getString(R.string.payu_net_banking)
        } else if ("DEBIT_CARD" == mode) {
            modeLabel.value = application.getString(R.string.payu_debit_card)
        }
        updateSubmitEnabled()
        showSuccess()
    }

    override fun onError(errorResponse: ErrorResponse) {
        ifscValid = false
        ifscError.value = errorResponse.errorMessage
        ifscColor.value = R.color.payu_color_de350b
    }

    override fun onIFSCDetailsReceived(ifscDetails: IFSCDetails) {
        // The comparison ignores case. An answer for an earlier code, arriving after the user has
        // typed another one, leaves ifscValid unchanged.
        if (ifscCode.equals(ifscDetails.ifsc, true)) {
            ifscValid = true
            // The colour is reset only if the previous state was the error colour. Otherwise the
            // focus colour set by validateIfsc stays.
            if (ifscColor.value == R.color.payu_color_de350b) {
                ifscColor.value = R.color.payu_color_338f9dbd
            }
            branchCity.value = "${ifscDetails.branch}, ${ifscDetails.city}"
            updateSubmitEnabled()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        progressDialogVisible.value = show
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            progressVisible.value = true
            accountNumberErrorVisible.value = false
            // If the configured primaryColor string is empty or null, the default colour resource
            // is used instead.
            if (!apiLayer?.config?.primaryColor.isNullOrEmpty()) accountNumberColor.value = apiLayer?.config?.primaryColor else accountNumberColor.value = R.color.one_payu_colorPrimary
        } else {
            progressVisible.value = false
            accountNumberColor.value = R.color.payu_color_338f9dbd
        }
    }

    fun checkSiEnabled() {
        val siParams = apiLayer?.payUPaymentParams?.payUSIParams
        // Set to true exactly when the payment params carry standing-instruction params.
        // makePayment uses the same condition to attach beneficiary details.
        siEnabled.value = siParams != null
    }

    fun loadPaymentImage() {
        // The image arrives asynchronously through the listener, so imageDetails stays unset until
        // apiLayer responds.
        val imageParam = ImageParam(paymentOption!!, false, Utils.getDefaultDrawable(paymentOption?.paymentType))
        apiLayer?.getImageForPaymentOption(imageParam, object : OnFetchImageListener {
            override fun onImageGenerated(imageDetail: ImageDetails) {
                imageDetails.value = imageDetail
            }
        })
    }

    fun setNameColor(hasValue: Boolean) {
        if (hasValue) {
            if (!apiLayer?.config?.primaryColor.isNullOrEmpty()) nameColor.value = apiLayer?.config?.primaryColor else nameColor.value = R.color.one_payu_colorPrimary
        } else {
            nameColor.value = R.color.payu_color_338f9dbd
        }
    }

    fun updateSubmitEnabled() {
        // Without a choice of verification modes no mode has to be selected
        if (!verificationModeValid.value!!) {
            modeSelected = true
        }
        // All five flags must be true. Each one is set by its own validate or select method, and
        // only selectPaymentMode and onIFSCDetailsReceived call this method.
        submitEnabled.value = nameValid && ifscValid && accountTypeValid && accountNumberValid && modeSelected
    }

    fun validateAccountType(accountType: String?) {
        // Throws on null input. Case is ignored when matching, so "savings" matches the SAVINGS
        // type name and any other non-blank text is invalid.
        if (accountType!!.isEmpty() || accountType.trim().isEmpty()) {
            accountTypeValid = false
        } else {
            accountTypeValid = accountType.equals(PayUBeneficiaryAccountType.SAVINGS.typeName, true) || accountType.equals(PayUBeneficiaryAccountType.CURRENT.typeName, true)
        }
    }

    fun setAccountTypeColor(hasValue: Boolean) {
        if (hasValue) {
            if (!apiLayer?.config?.primaryColor.isNullOrEmpty()) accountTypeColor.value = apiLayer?.config?.primaryColor else accountTypeColor.value = R.color.one_payu_colorPrimary
        } else {
            accountTypeColor.value = R.color.payu_color_338f9dbd
        }
    }

    fun validateIfsc(ifsc: String) {
        ifscCode = ifsc.trim()
        // Codes shorter than 11 characters are treated as still being typed, so no error text is
        // shown and the field keeps its focus colour.
        if (ifscCode.length < 11) {
            ifscValid = false
            ifscError.value = null
            if (!apiLayer?.config?.primaryColor.isNullOrEmpty()) ifscColor.value = apiLayer?.config?.primaryColor else ifscColor.value = R.color.one_payu_colorPrimary
        } else if (Utils.isValidIfsc(ifscCode)) {
            ifscValid = false
            ifscError.value = null
            if (!apiLayer?.config?.primaryColor.isNullOrEmpty()) ifscColor.value = apiLayer?.config?.primaryColor else ifscColor.value = R.color.one_payu_colorPrimary
            // ifscValid stays false until onIFSCDetailsReceived returns a matching code.
            apiLayer?.fetchIFSCDetails(ifsc, this)
        } else {
            ifscValid = false
            ifscError.value = application.getString(R.string.payu_invalid_ifsc_code)
            ifscColor.value = R.color.payu_color_de350b
        }
    }

    /**
     * Account type text is converted with Utils.getAccountType. The name, number and IFSC are
     * trimmed only when they go into the beneficiary detail.
     */
    fun makePayment(name: String, accountNumber: String, ifsc: String, accountType: String) {
        val paymentParams: PayUPaymentParams? = apiLayer?.payUPaymentParams
        val siParams = paymentParams?.payUSIParams
        val payUBeneficiaryAccountType: PayUBeneficiaryAccountType = Utils.getAccountType(accountType)

        // Without standing-instruction params, nothing from the form is attached, and the
        // analytics event and state update still run.
        if (siParams != null) {
            val detail = PayUBeneficiaryDetail.Builder()
                .setBeneficiaryName(name.trim())
                .setBeneficiaryAccountNumber(accountNumber.trim())
                .setBeneficiaryIfsc(ifsc.trim())
                .setBeneficiaryAccountType(payUBeneficiaryAccountType)
            if(verificationMode.isNotEmpty())  detail.setVerificationMode(verificationMode)

            siParams.beneficiaryDetail = detail.build()
        }
        AnalyticsUtils.logMakePaymentEvent(application, paymentOption!!, verificationMode)
        apiLayer?.updatePaymentState(
            Utils.getPaymentModel(paymentOption!!, paymentFlowState),
            ViewUtils.getToolbar(
                application,
                paymentOption!!.additionalCharge,
                paymentOption?.paymentType
            )
        )
    }

    fun showSuccess() {
        this.successVisible.value = true
    }

    /**
     * At least 8 characters are required: "1234567" is invalid and "12345678" is valid. The red
     * colour and error text appear only when hasFocus is false.
     */
    fun validateAccountNumber(input: String?, hasFocus: Boolean) {
        if (input.isNullOrEmpty()) {
            accountNumberValid = false
            if (!hasFocus) accountNumberColor.value = R.color.payu_color_de350b
        } else {
            if (input.length < 8) {
                accountNumberValid = false
                if (!hasFocus) {
                    accountNumberErrorVisible.value = true
                    accountNumberValid = false
                    accountNumberColor.value = R.color.payu_color_de350b
                }
            } else {
                accountNumberErrorVisible.value = false
                accountNumberValid = true
                if (hasFocus) {
                    if (!apiLayer?.config?.primaryColor.isNullOrEmpty()) accountNumberColor.value = apiLayer?.config?.primaryColor else accountNumberColor.value = R.color.one_payu_colorPrimary
                } else accountNumberColor.value = R.color.payu_color_338f9dbd
            }
        }
    }
}
