/*
 * Drives a new-card entry form. Raw text from the card number, expiry and CVV fields is stored
 * here, stripped of spaces and checked. Once six digits are typed, a BIN lookup is requested, and
 * its result arrives later through onCardBinInfo. Both paths push scheme, limits, errors and offer
 * text into LiveData for the views. Shared flags such as binLookedUp, cardBinChanged,
 * cardBinValid, cardSupported and siSupported all feed updateSubmitState, which alone sets
 * submitEnabled. makePayment then copies the fields into a CardOption, SodexoCardOption or
 * EMIOption and hands the result to SdkUiInitializer.apiLayer.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageDetails
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * Registers itself as the OnCardBinInfoListener for lookups, so BIN results come back into
 * onCardBinInfo on this instance.
 */
open class PaymentCardViewModel(application: Application) : AndroidViewModel(application), OnCardBinInfoListener {

    //region Constants

    val cardNumberSeparator = " "
    //endregion

    //region Properties

    var isEmiFlow = false

    /**
     * Holds the first six digits last sent for lookup, so the same BIN is not requested twice. For
     * a short Amex prefix it holds that whole prefix instead.
     */
    var cardBin: String? = null

    var bankShortName: String? = null

    /**
     * A null list means no BIN restriction. An empty list rejects every card. Otherwise only
     * numbers whose six-digit BIN is listed pass checkSupportedBins.
     */
    var supportedBins: ArrayList<String>? = null

    /**
     * Written only by validateExpiryInput on a valid entry, then copied into the payment option.
     */
    var expiryMonth = ""

    var expiryYear = ""

    var cardNumberInput = ""

    var cvvInput = ""

    var expiryInput = ""

    var cardNumberValid = false

    var nameOnCardValid = false

    var panNoValid = false

    /**
     * Starts true and turns false when the looked-up BIN carries a message outside EMI mode.
     */
    var cardBinValid = true

    var cardNumberFocused = false

    var expiryFocused = false

    var cvvFocused = false

    var offerSelected = false

    var offerMessage: String? = null

    var cardMessage: String? = null

    var emiTenureSelected = false

    var expiryValid = false

    var cvvValid = false

    /**
     * Set by checkSupportedBins and read by validateCardNumber.
     */
    var cardSupported = true

    /**
     * Turns false when SI params exist but the BIN info does not report SI support.
     */
    var siSupported = true

    var mobileNumberValid = false

    var bankDownFlag = false

    /**
     * Set true only when onCardBinInfo accepts non-null info for a number of six or more digits;
     * submit requires it.
     */
    var binLookedUp = false

    /**
     * Starts true and must be false for submit. It is cleared only when onCardBinInfo accepts a
     * BIN without a message. Outside Sodexo mode, any BIN reset sets it back to true.
     */
    var cardBinChanged = true

    var emiOption: EMIOption? = null

    /**
     * Compared against the literals "Sodexo", "EMI", "Cards" and "GlobalVault" throughout this
     * class.
     */
    var paymentMode = ""

    var cardOption = CardOption()

    var sodexoCardOption = SodexoCardOption()

    val applicationContext: Application = application
    //endregion

    //region LiveData
    var cardIconId = MutableLiveData<Int>()
    var cardInputMaxLength = MutableLiveData<Int>()
    var cvvInputLength = MutableLiveData<Int>()
    var cardScheme = MutableLiveData<CardScheme>()
    var cardType = MutableLiveData<CardType>()
    var additionalCharge = MutableLiveData<Double>()
    var isBankDown = MutableLiveData<Boolean>()
    var gstAmount = MutableLiveData<Double>()
    /**
     * Written only by updateSubmitState.
     */
    var submitEnabled = MutableLiveData<Boolean>(false)
    var cardNumberError = MutableLiveData<String>()
    var offerText = MutableLiveData<String>()
    var expiryError = MutableLiveData<String>()
    var cvvError = MutableLiveData<String>()
    var cardInfoValid = MutableLiveData<Boolean>()
    var cardFormatValid = MutableLiveData<Boolean>()
    var expiryFocusState = MutableLiveData<Boolean>()
    var cvvFocusState = MutableLiveData<Boolean>()
    var cardColorId = MutableLiveData<Int>()
    var cardTooltip = MutableLiveData<ToolTipModel>()
    var cvvTooltip = MutableLiveData<ToolTipModel>()
    var cvvToolTipVisible = MutableLiveData<Boolean>()
    var showNameOnCardView = MutableLiveData<Boolean>()
    var cardNumberChanged = MutableLiveData<Boolean>()
    var lookupInProgress = MutableLiveData<Boolean>()
    val cardImage = MutableLiveData<ImageDetails>()
    val cardImageUrl = MutableLiveData<String>()


    //EMI Fields
    val emiLayoutVisible = MutableLiveData<Boolean>()
    var cvvVisible = MutableLiveData<Boolean>()
    var expiryVisible = MutableLiveData<Boolean>()
    var emiTenureChecked = MutableLiveData<Boolean>()
    var cardNumberValidity = MutableLiveData<Boolean>()
    var emiLabel = MutableLiveData<String>()
    val offerApplied = MutableLiveData<Boolean>()
    val emiBankCode = MutableLiveData<String>()

    val showEmiTenureLayout = MutableLiveData<Boolean>()
    val showMobileNumberView = MutableLiveData<Boolean>()
    val hideCvvExpiryView = MutableLiveData<Boolean>()
    val disableCardNumber = MutableLiveData<Boolean>()
    val hideMobileNumber = MutableLiveData<Boolean>()

    val cardNumberHint = MutableLiveData<String>()

    var cardCategory = MutableLiveData<String>()

    val siParamsPresent = MutableLiveData<Boolean>()

    val hasUserCredential = MutableLiveData<Boolean>()

    val cardMaxLength = MutableLiveData<Int>()

    val cardNumberFocusState = MutableLiveData<Boolean>()

    val emiTenureVisible = MutableLiveData<Boolean>()

    val emiTenurePosition = MutableLiveData<Int>()

    val emiTenureOptions = MutableLiveData<ArrayList<PaymentOption>>()

    val emiAvailable = MutableLiveData<Boolean>()

    val expiryHint = MutableLiveData<String>()
    val cvvHint = MutableLiveData<String>()
    val nameOnCardHint = MutableLiveData<String>()
    val emiOptionsReset = MutableLiveData<Boolean>()

    //PAN
    val nameOnCardFocusState = MutableLiveData<Boolean>()
    val panNumberFocusState = MutableLiveData<Boolean>()
    var showPanNo = MutableLiveData<Boolean>()
    var showPanNumberEnd = MutableLiveData<Boolean>()
    var hideCardNumber = MutableLiveData<Boolean>()
    var showNameField = MutableLiveData<Boolean>()
    var showPanEndPayment = MutableLiveData<Boolean>()

    var cardBinLabel = MutableLiveData<String>()
    //endregion

    init {
        // Must be non-null before isEmiTenureValid or updateCardBinInfo run, because both read it
        // with !!.
        showEmiTenureLayout.value = false
        cardNumberHint.value = application.getString(R.string.payu_card_number)
        updateSiState()
        // Becomes false when the API layer, its params or the credential is null, or when the
        // credential is empty.
        hasUserCredential.value =
            SdkUiInitializer.apiLayer?.payUPaymentParams?.userCredential?.isNotEmpty()
                ?: false
    }

    /**
     * The Sodexo scheme is accepted only in Sodexo mode, and every other scheme only outside it. A
     * null scheme is never accepted, so a VISA number in "Sodexo" mode returns false.
     */
    fun isSchemeSupported(scheme: CardScheme?): Boolean {
        return when (scheme) {
            CardScheme.SODEXO -> paymentMode == "Sodexo"
            null -> false
            else -> paymentMode != "Sodexo"
        }
    }

    /**
     * The text must be stored first because processCardNumber reads cardNumberInput.
     * cardNumberValidity reflects only the synchronous result, and a later BIN callback can change
     * cardNumberValid again.
     */
    fun onCardNumberChanged(text: String) {
        cardNumberInput = text
        cardNumberChanged.value = true
        processCardNumber()
        cardNumberValidity.value = cardNumberValid
    }

    fun getSiParams(): PayUSIParams? {
        return SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
    }

    fun isEmiTenureValid(): Boolean {
        // A tenure must be chosen only while the EMI tenure layout is shown.
        return if (showEmiTenureLayout.value!!) {
            emiTenureSelected
        } else {
            true
        }
    }

    /**
     * Picks the Sodexo or regular card option from the current scheme, fills it from the form and
     * logs analytics. In the EMI flow, it copies the card fields into emiOption and asks for a
     * tenure-eligibility check; otherwise it sends the filled option as the next payment state.
     */
    open fun makePayment() {
        // Populate card option from ViewModel data
        if (cardScheme.value == CardScheme.SODEXO) {
            populateSodexoOption(sodexoCardOption)
            AnalyticsUtils.logSaveCard(applicationContext, "L3 Sodexo")
            AnalyticsUtils.logMakePaymentEvent(applicationContext.applicationContext, sodexoCardOption)
        } else {
            populateCardOption(cardOption)
            AnalyticsUtils.logSaveCard(applicationContext, "L3 Cards")
            AnalyticsUtils.logMakePaymentEvent(applicationContext.applicationContext, cardOption)
        }

        // Writes the BIN-derived values into the shared SI params object in place. cardOption is
        // read even in the Sodexo path, since onCardBinInfo sets the BIN info on both options.
        getSiParams()?.let {
            it.ccCategory = cardOption.cardBinInfo?.cardType?.name
            it.ccCardType = cardOption.cardBinInfo?.cardCategory
        }

        // EMI Flow
        if (isEmiFlow) {
            // If emiOption is null in the EMI flow, no payment state update is sent at all.
            emiOption?.let {
                it.cardNumber = cardOption.cardNumber
                it.cardBinInfo = cardOption.cardBinInfo
                it.cvv = cardOption.cvv
                it.expiryMonth = cardOption.expiryMonth
                it.expiryYear = cardOption.expiryYear

                // Check tenure eligibility for the card and update toolbar
                val data = PaymentFlowState()
                data.paymentState = PaymentState.CardTenureEligibility
                SdkUiInitializer.apiLayer?.updatePaymentState(
                    Utils.getPaymentModel(it, data), ViewUtils.getToolbar(applicationContext, it.additionalCharge)
                )
            }
        }

        // Regular Card Flow
        else if (cardScheme.value == CardScheme.SODEXO) {
            // The regular paths go through updatePaymentState, which passes no flow state.
            updatePaymentState(sodexoCardOption)
        } else {
            updatePaymentState(cardOption)
        }
    }

    /**
     * Leaves the field alone when the card number is disabled or an error is already shown, so a
     * specific message such as "not supported" is never replaced by a generic one. The wording
     * depends on whether the card type is CC, another type or unknown.
     */
    fun checkCardNumberError() {
        if (disableCardNumber.value == true) {
            return
        }
        if (cardNumberError.value != null) {
            return
        }
        if (cardType.value != null) {
            if (cardType.value == CardType.CC) {
                cardNumberError.value = applicationContext.getString(R.string.payu_credit_card_number_error)
            } else {
                cardNumberError.value = applicationContext.getString(R.string.payu_debit_card_number_error)
            }
        } else {
            cardNumberError.value = applicationContext.getString(R.string.payu_card_number_error)
        }
    }

    fun updateSiState() {
        val siParam = getSiParams()
        // siParamsPresent follows only whether SI params exist, not their contents.
        siParamsPresent.value = siParam != null
    }

    /**
     * Update CVV Tooltip
     */
    fun updateCvvTooltip() {
        // The tooltip is made visible before its content is chosen.
        cvvToolTipVisible.value = true
        // The tooltip also switches to CSC when bankShortName contains the AMEX scheme name,
        // even before the scheme is known.
        cvvTooltip.value = if (cardScheme.value == CardScheme.AMEX || bankShortName?.contains(CardScheme.AMEX.name) == true) {
            ToolTipModel(
                applicationContext.getString(R.string.payu_what_is_csc),
                applicationContext.getString(R.string.payu_the_card_security_code),
                R.drawable.payu_tt_amex_cvv
            )
        } else {
            ToolTipModel(
                applicationContext.getString(R.string.payu_what_is_cvv),
                applicationContext.getString(R.string.payu_the_card_verification_value),
                R.drawable.payu_tt_cvv
            )
        }
    }

    /**
     * Only sets offerMessage; updateOfferState or validateCardNumber publish it to offerText.
     */
    fun updateOfferText() {
        if (offerApplied.value == true) {
            offerMessage = applicationContext.getString(R.string.payu_offer_applied)
        } else {
            offerMessage = applicationContext.getString(R.string.payu_offer_not_applied)
        }
    }

    /**
     * With no offer selected, the message is cleared. In the normal card flow, the offer is
     * matched against the issuing bank and scheme; in the EMI flow, against emiBankCode. While the
     * EMI layout is shown with no tenure chosen, the previous offerMessage is republished
     * unchanged.
     */
    fun updateOfferState() {
        offerSelected = Utils.isOfferSelected()
        if (offerSelected) {
            // Update message for normal card flow
            if (showEmiTenureLayout.value == false) {
                // Becomes false when BIN info or the issuing bank is missing.
                offerApplied.value =
                    cardOption.cardBinInfo?.issuingBank?.let {
                        Utils.isOfferAvailableForCards(
                            it, cardOption.cardBinInfo?.cardScheme.toString()
                        )
                    } ?: false
                updateOfferText()
            } else if (emiTenureSelected) {
                // Update message if EMI option is selected
                offerApplied.value = emiBankCode.value?.let { Utils.isOfferAvailable(it, PaymentType.EMI) }
                updateOfferText()
            }
        } else {
            offerMessage = ""
        }
        offerText.value = offerMessage
    }

    fun processCardNumber() {
        // Strips the space separator, so "4111 11" becomes "411111" (length 6), which triggers a
        // lookup below.
        val cardNumber = cardNumberInput.replace(cardNumberSeparator, "", true)
        // An empty field clears the error without consulting the BIN allow-list.
        if (cardNumber.isNotEmpty()) {
            checkSupportedBins(cardNumber)
        } else {
            cardNumberError.value = null
        }
        // More than five digits means a full six-digit BIN is available.
        if (cardNumber.length > 5) {
            // Only a new BIN starts a lookup. For an unchanged BIN, the cached scheme is checked
            // against the payment mode again.
            if (cardNumber.take(6) != cardBin) {
                cardBin = cardNumber.take(6)
                cardBinChanged = true
                val binNumber = cardNumber.take(6)
                // The result arrives asynchronously in onCardBinInfo on this instance.
                SdkUiInitializer.apiLayer?.getCardBinInfo(binNumber, this)
            } else {
                if (!isSchemeSupported(cardScheme.value)) {
                    showSchemeError(cardScheme.value)
                }
            }
            // Keeps a BIN-specific message visible while the user edits the rest of the number,
            // except in EMI mode.
            if (!cardMessage.isNullOrEmpty() && !cardBinValid) {
                if (paymentMode != "EMI") {
                    cardNumberError.value = cardMessage
                }
            }
        } else {
            // With fewer than six digits, all BIN-derived state is reset.
            emiAvailable.value = false
            cardNumberValid = false
            cardBinValid = true
            // Sodexo mode keeps its lookup flags when the number is shortened.
            if (paymentMode != "Sodexo") {
                binLookedUp = false
                cardBinChanged = true
            }
            cardMessage = null
            // A short Amex prefix switches the icon and lengths before any lookup. Because cardBin
            // then holds the short prefix, the first six digits always differ from it later and
            // still trigger a lookup.
            if (Utils.isAmexCard(cardNumber)) {
                cardBin = cardNumber
                updateCardBinInfo(CardBinInfo().apply { cardScheme = CardScheme.AMEX })
            } else {
                cardBin = null
                offerMessage = null
                bankDownFlag = false
                cardNumberError.value = null
                updateCardBinInfo(null)
            }
        }
        // Runs on every change. For a new BIN it uses the previous scheme, and onCardBinInfo
        // validates again once the lookup returns.
        validateCardNumber()
    }

    fun validateCvv() {
        // Leaving or editing CVV also shows errors for earlier fields that are still invalid.
        if (expiryValid == false) {
            expiryError.value = applicationContext.getString(R.string.payu_invalid_expiry)
        }
        if (cardNumberValid == false) {
            checkCardNumberError()
        }

        // An empty CVV counts as valid only for a scheme that Utils reports as CVV-less.
        cvvValid = Utils.isValidCvv(cvvInput, cardScheme.value) || (cvvInput.isEmpty() && Utils.isCvvLessCard(cardScheme.value))

        if (cvvFocused) {
            cvvFocusState.value = true
        } else {
            // Only clears the error here; this method never sets a CVV error.
            cvvError.value = null
        }
        updateSubmitState()
    }

    fun validateExpiryInput() {
        if (cardNumberValid == false) {
            checkCardNumberError()
        }
        // Expects "MM/YY". A shorter entry is simply incomplete, so the error is cleared unless
        // the field is focused.
        if (expiryInput.length < 5) {
            if (expiryFocused) {
                expiryFocusState.value = true
            } else {
                expiryError.value = null
            }
            expiryValid = false
        } else if (expiryInput.length == 5) {
            if (Utils.isValidExpiry(expiryInput)) {
                expiryMonth = expiryInput.split("/")[0]
                expiryYear = Utils.getExpiryYear(expiryInput.split("/")[1])
                if (expiryFocused) {
                    expiryFocusState.value = true
                } else {
                    expiryError.value = null
                }
                expiryValid = true
            } else {
                expiryValid = false
                expiryError.value = applicationContext.getString(R.string.payu_invalid_expiry)
            }
        }
        updateSubmitState()
    }

    fun updateSubmitState() {
        // A field counts as valid when it is hidden or not shown, so a hidden mobile field never
        // blocks submit.
        val cvvFieldValid = hideCvvExpiryView.value == true || cvvValid
        val cardNumberFieldValid = hideCardNumber.value == true || cardNumberValid
        val expiryFieldValid = hideCvvExpiryView.value == true || expiryValid
        val mobileNumberFieldValid = showMobileNumberView.value != true || mobileNumberValid
        val nameOnCardFieldValid = showNameOnCardView.value != true || nameOnCardValid
        val isBankUp = !bankDownFlag
        val isBinLookedUp = binLookedUp
        // Submit also needs the bank to be up, a completed lookup, and a BIN accepted since the
        // last reset.
        val isBinAccepted = !cardBinChanged
        val panNumberValid = showPanNo.value != true || panNoValid

        submitEnabled.value = (cvvFieldValid && cardNumberFieldValid && expiryFieldValid && mobileNumberFieldValid && isEmiTenureValid() && nameOnCardFieldValid && isBankUp && isBinLookedUp && isBinAccepted && panNumberValid)
    }

    fun validateCardNumber() {
        val cardNumber = cardNumberInput.replace(cardNumberSeparator, "", true)
        // Format and length are checked against the current scheme, so a valid length for one
        // scheme can fail for another until the lookup updates cardScheme.
        if (Utils.isValidNumberFormat(cardNumber) && Utils.isValidCardLength(cardScheme.value, cardNumber.length)) {
            // The number must pass Luhn and every flag set by the BIN allow-list, the SI check and
            // the BIN message check. A scheme that does not fit the mode still fails through
            // showSchemeError.
            if ( Utils.luhn(cardNumber) && cardBinValid && cardSupported && siSupported) {
                if (!isSchemeSupported(cardScheme.value)) {
                    showSchemeError(cardScheme.value)
                } else {
                    if (cardNumberFocused) {
                        cardColorId.value = R.color.payu_color_0065ff
                        cardFormatValid.value = true
                    } else {
                        cardNumberError.value = null
                    }
                    cardNumberValid = true
                    cardNumberError.value = null
                }
            } else {
                cardNumberValid = false
            }
        } else {
            cardNumberValid = false
        }
        // Offer or bank-down state is published only when no card number error is showing.
        if (cardNumberError.value.isNullOrEmpty()) {
            if (!offerMessage.isNullOrEmpty() && !bankDownFlag) {
                offerText.value = offerMessage
            } else {
                isBankDown.value = bankDownFlag
            }
        }
        updateSubmitState()
    }

    override fun onCardBinInfo(cardBinInfo: CardBinInfo?) {
        // Recomputed from the current input, which may have changed since the lookup was
        // requested.
        val cardNumber = cardNumberInput.replace(cardNumberSeparator, "", true)
        cardOption.cardBinInfo = cardBinInfo
        // The same BIN info object is shared by both options.
        sodexoCardOption.cardBinInfo = cardBinInfo
        // Handle SI params
        if (getSiParams() != null) {
            if (cardBinInfo?.isSiSupported == true) {
                siSupported = true
            } else {
                siSupported = false
                cardNumberError.value = applicationContext.getString(R.string.payu_card_not_supported_error)
            }
        }
        // Validate BIN
        if (cardBinInfo != null && cardNumber.length >= 6) {
            binLookedUp = true
            cardBin = cardNumber.take(6)
            cardBinInfo.binNumber = cardBin

            // A non-domestic card triggers a further lookup through a listener wrapper around this
            // view model.
            if (!cardBinInfo.isDomestic) {
                // International card → call lookup API
                SdkUiInitializer.apiLayer?.callLookupApi(cardOption, LookupApiViewModelListener(this))
            }
            // Update offer state
            updateOfferState()
            // updateCardBinInfo sets cardBinChanged to true outside Sodexo mode, so the message
            // check below must run after it for the BIN to be accepted.
            updateCardBinInfo(cardBinInfo)
            // Scheme support check
            if (!isSchemeSupported(cardScheme.value)) {
                showSchemeError(cardScheme.value)
            } else {
                // BIN-specific messages
                if (cardBinInfo.message != null && paymentMode != "EMI") {
                    cardNumberValid = false
                    cardMessage = cardBinInfo.message
                    cardNumberError.value = cardBinInfo.message
                    cardBinValid = false
                    cardBinChanged = true
                } else {
                    cardBinValid = true
                    cardMessage = null
                    cardBinChanged = false
                }
            }
            // EMI tenures
            if (cardBinInfo.emiOption != null) {
                // Only a non-empty eligible list marks EMI available. An empty filtered list
                // leaves emiAvailable as it was.
                val filteredList = Utils.getEligibleEmiTenuresList(cardBinInfo.emiOption?.optionList)
                if (!filteredList.isNullOrEmpty()) {
                    emiAvailable.value = true
                    emiTenureOptions.value = filteredList as ArrayList<PaymentOption>
                    emiOptionsReset.value = false
                }
            } else {
                emiAvailable.value = false
            }
        } else {
            // Invalid BIN case
            cardBinInfo?.emiOption = null
            cardBin = null
            if (paymentMode != "Sodexo") {
                binLookedUp = false
                cardBinChanged = true
            }
            updateCardBinInfo(null)
        }

        // Final validation
        validateCardNumber()
    }

    /**
     * Always marks the number invalid. A message is set only for a Sodexo card outside Sodexo
     * mode, or any other card in Sodexo mode, so a null scheme outside Sodexo mode shows no text.
     */
    fun showSchemeError(cardScheme: CardScheme?) {
        cardNumberValid = false
        when (cardScheme) {
            CardScheme.SODEXO ->
                if (paymentMode != "Sodexo")
                    cardNumberError.value = applicationContext.getString(R.string.payu_card_not_supported_error_for_ccdc)
            else
            -> if (paymentMode == "Sodexo")
                cardNumberError.value = applicationContext.getString(R.string.payu_card_not_supported_for_sodexo_payments)
        }
    }

    /**
     * With bins ["411111"], the input "4111" passes as a prefix match, while "411112" is rejected
     * as unsupported.
     */
    fun checkSupportedBins(cardNumber: String) {
        val bins = supportedBins
        if (bins == null) {
            clearSchemeError()
            return
        }

        val hasAnyBins = bins.isNotEmpty()
        if (!hasAnyBins) {
            showUnsupportedError()
            return
        }

        if (cardNumber.length <= 5) {
            val isSupported = bins.any { it.startsWith(cardNumber) }
            if (isSupported) clearSchemeError() else showUnsupportedError()
            return
        }

        val currentBin = cardNumber.take(6)
        val isSupported = bins.contains(currentBin)
        if (!isSupported) showUnsupportedError() else clearSchemeError()
    }

    /**
     * The error is left in place while SI is unsupported, so that message is not lost.
     */
    fun clearSchemeError() {
        cardSupported = true
        if (siSupported) {
            cardNumberError.value = null
        }
    }

    /**
     * Fills the passed option from the form state. The additional charge is copied only when BIN
     * info exists on that option.
     */
    fun populateCardOption(cardOption: CardOption) {
        cardOption.expiryMonth = expiryMonth
        cardOption.expiryYear = expiryYear
        cardOption.cardNumber = cardNumberInput.replace(cardNumberSeparator, "", true)
        cardOption.cvv = cvvInput
        cardOption.paymentType = PaymentType.CARD
        cardOption.cardBinInfo?.additionalCharge = additionalCharge.value
    }

    /**
     * Any mode other than "Sodexo" gets the EMI-specific message.
     */
    fun showUnsupportedError() {
        cardSupported = false
        if (paymentMode.isBlank() == false && paymentMode == "Sodexo") {
            cardNumberError.value = applicationContext.getString(R.string.payu_card_not_supported_for_sodexo_payments)
        } else {
            cardNumberError.value = applicationContext.getString(R.string.payu_card_not_supported_for_emi_payments)
        }
    }

    /**
     * Passing null resets the scheme, icon, limits, charges and bank-down state to their no-BIN
     * values.
     */
    fun updateCardBinInfo(cardBinInfo: CardBinInfo?) {
        cardOption.cardBinInfo = cardBinInfo
        cardScheme.value = cardBinInfo?.cardScheme
        cardIconId.value = Utils.getCardIconId(cardBinInfo?.cardScheme)
        if (paymentMode == "GlobalVault") {
            // GlobalVault mode writes cardMaxLength, 5 less than the scheme limit, instead of
            // cardInputMaxLength.
            cardMaxLength.value = Utils.getCardInputMaxLength(cardBinInfo?.cardScheme) - 5
        } else {
            cardInputMaxLength.value = Utils.getCardInputMaxLength(cardBinInfo?.cardScheme)
        }
        cvvInputLength.value = Utils.getCvvInputLength(cardBinInfo?.cardScheme)
        // The name field is shown only in "Cards" mode, and only for a known international card.
        if (paymentMode == "Cards") {
            showNameOnCardView.value = cardBinInfo != null && !cardBinInfo.isDomestic
        }
        // While the EMI tenure layout is shown, charges are left to the EMI flow.
        if (!showEmiTenureLayout.value!!) {
            additionalCharge.value = cardBinInfo?.additionalCharge
            gstAmount.value = cardBinInfo?.gst
        }
        isBankDown.value = cardBinInfo?.isBankDown
        bankDownFlag = cardBinInfo?.isBankDown == true
        cardType.value = cardBinInfo?.cardType
        cardCategory.value = cardBinInfo?.cardCategory
        // A CVV already typed is rechecked against the new scheme's CVV length, which can newly
        // set or clear its error.
        if (cvvInput.isNotEmpty()) {
            cvvValid = if ((cvvInput.isNotEmpty()
                    && Utils.isValidCvvLength(cardScheme.value, cvvInput.length)) || ((cvvInput.isEmpty()
                    && Utils.isCvvLessCard(cardScheme.value)))
            ) true else false
            if (cvvValid) {
                cvvError.value = null
            } else {
                cvvError.value = applicationContext.getString(R.string.payu_cvv_error)
            }
            updateSubmitState()
        }
        // Every BIN reset outside Sodexo mode forces a fresh acceptance in onCardBinInfo before
        // submit.
        if (paymentMode != "Sodexo") {
            cardBinChanged = true
        }
    }

    /**
     * Gaining focus reprocesses the number and hides errors by marking the format valid. Losing
     * focus shows offer or bank-down info for a valid number, otherwise the BIN message or a
     * generic error.
     */
    fun onCardFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            processCardNumber()
            cardNumberFocused = true
            if (cardNumberError.value == null) {
                cardFormatValid.value = true
            }
        } else {
            cardFormatValid.value = false
            cardNumberFocused = false
            if (cardNumberValid) {
                if (!offerMessage.isNullOrEmpty() && !bankDownFlag) {
                    offerText.value = offerMessage
                } else if (bankDownFlag) {
                    isBankDown.value = bankDownFlag
                } else {
                    cardNumberError.value = null
                }
            } else if (!cardMessage.isNullOrEmpty()) {
                cardNumberError.value = cardMessage
            } else {
                checkCardNumberError()
            }
        }
    }

    /**
     * The toolbar is built from the current additionalCharge LiveData value.
     */
    fun updatePaymentState(cardOption: CardOption) {
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(cardOption, null),
            ViewUtils.getToolbar(applicationContext, additionalCharge.value)
        )
    }

    /**
     * Marks the option as a new card and fills it like populateCardOption, but with the Sodexo
     * payment type.
     */
    fun populateSodexoOption(sodexoCardOption: SodexoCardOption) {
        sodexoCardOption.isNewCard = true
        sodexoCardOption.expiryMonth = expiryMonth
        sodexoCardOption.expiryYear = expiryYear
        sodexoCardOption.cardNumber = cardNumberInput.replace(cardNumberSeparator, "", true)
        sodexoCardOption.cvv = cvvInput
        sodexoCardOption.paymentType = PaymentType.SODEXO
        sodexoCardOption.cardBinInfo?.additionalCharge = additionalCharge.value
    }

    override fun onError(errorResponse: ErrorResponse) {

    }

    override fun showProgressDialog(showDialog: Boolean) {

    }
}
