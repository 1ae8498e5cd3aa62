/*
 * Builds list-screen state from a parameter map read once in init: a non-empty offers list shows
 * offers, else an MCP payment state shows allBanks as currencies, else loadPaymentOptions fills
 * title, note and list by payment type from the same allBanks. onCardNumberChanged and
 * resetCardState separately drive the card-entry fields. Updates use LiveData.value, so calls must
 * be made on the main thread.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/**
 * mParam is read under offersList, paymentState, paymentType and allBanksList; a missing key or a
 * value of another type becomes null through the safe casts.
 */
class BankViewModel(
    private val application: Application,
    mParam: Map<String, @JvmWildcard Any>
) : AndroidViewModel(application) {

    private val TAG = "d"

    private var offers: ArrayList<OfferInfo>? = null
    private var paymentState: PaymentState? = null
    private var paymentType: PaymentType? = null
    /**
     * Set only when no offers are passed; in the offers case it stays null.
     */
    private var allBanks: ArrayList<PaymentOption>? = null
    val headerText = MutableLiveData<String>()
    val cardDetailsVisible = MutableLiveData<Boolean>()
    val isNetBankingVisible = MutableLiveData<Boolean>()
    val resetVisible = MutableLiveData<Boolean>()
    val progressVisible = MutableLiveData<Boolean>()
    val resetCode = MutableLiveData<Int>()
    val cardNumberText = MutableLiveData<String>()
    /**
     * Remembers that an empty card text was already posted, so a run of short inputs posts it
     * once.
     */
    private var isCardInputCleared = false
    val isCardNumberValid = MutableLiveData<Boolean>()
    val isCvvValid = MutableLiveData<Boolean>()
    val titleText = MutableLiveData<String>()
    val emiInfoVisible = MutableLiveData<Boolean>()
    val showCurrencies = MutableLiveData<Boolean>()
    private var isEmiFlow = false
    val isTezOmniAvailable = MutableLiveData<Boolean>()
    val isUpiAvailable = MutableLiveData<Boolean>()
    val isUpiEnabled = MutableLiveData<Boolean>()
    val paymentOptionsList = MutableLiveData<ArrayList<PaymentOption>>()
    val isOffersVisible = MutableLiveData<Boolean>()
    val offersList = MutableLiveData<ArrayList<OfferInfo>>()
    val expandedState = MutableLiveData<Boolean>()
    val showBankList = MutableLiveData<Boolean>()
    var customNoteText = MutableLiveData<String>()
    var isSaveCardChecked = MutableLiveData<Boolean>()

    init {
        Log.d(TAG, "BankViewModel initiated")

        offers = mParam["offersList"] as? ArrayList<OfferInfo>
        // An empty offers list takes the non-offer path, the same as a missing one.
        if (offers != null && !offers.isNullOrEmpty()) {
            titleText.value = application.getString(R.string.payu_available_offers)
            offersList.value = offers
            emiInfoVisible.value = true
            progressVisible.value = true
            isSaveCardChecked.value = true
        } else {
            paymentState = mParam["paymentState"] as? PaymentState
            paymentType = mParam["paymentType"] as? PaymentType
            allBanks = mParam["allBanksList"] as? ArrayList<PaymentOption>

            if (paymentState == PaymentState.MCP) {
                showCurrencyOptions()
            } else {
                loadPaymentOptions(paymentType)
            }
        }
    }

    /**
     * Works in two passes: the first sets a title by type, and the second fills the list and
     * custom note and, for EMI, may replace that title. It reads allBanks from the field, so the
     * parameter only chooses the branch.
     */
    internal fun loadPaymentOptions(paymentType: PaymentType?) {
        emiInfoVisible.value = false
        progressVisible.value = false

        when (paymentType) {
            PaymentType.EMI -> {
                titleText.value = application.getString(R.string.payu_all_banks)
            }
            PaymentType.WALLET -> {
                titleText.value = application.getString(R.string.payu_all_wallets)
            }
            PaymentType.UPI -> {
                titleText.value = application.getString(R.string.payu_upi_apps)
            }
            PaymentType.BNPL -> {
                titleText.value = application.getString(R.string.payu_pay_later_options)
            }
            else -> {
                titleText.value = application.getString(R.string.payu_all_banks)
            }
        }

        val customNoteDetails = SdkUiInitializer.apiLayer?.config?.customNoteDetails

        when (paymentType) {
            PaymentType.EMI -> {
                val objPaymentOptions = ArrayList<PaymentOption>()
                // Set.add returns true only for a name not seen before, so banks named [X, Y, X]
                // filter to [X, Y], in order.
                val bankNames: MutableSet<String> = HashSet()
                // Keep only the first option for each bank name
                val filteredBanksList = allBanks?.filter { bank ->
                    bankNames.add(bank.bankName)
                }
                objPaymentOptions.addAll(filteredBanksList as Collection<PaymentOption>)
                paymentOptionsList.value = objPaymentOptions
                // Only the first option after de-duplication is tested: one of the three group
                // names marks the top-level EMI list with isEmiFlow false, and anything else sets
                // isEmiFlow true.
                if (objPaymentOptions.isNotEmpty() &&
                    (objPaymentOptions[0].bankName.equals("Credit Card") ||
                        objPaymentOptions[0].bankName.equals("Debit Card") ||
                        objPaymentOptions[0].bankName.equals("Cardless EMI"))
                ) {
                    titleText.value = application.getString(R.string.payu_emi_options)
                    emiInfoVisible.value = true
                    isEmiFlow = false
                } else {
                    if (objPaymentOptions.isNotEmpty() &&
                        (objPaymentOptions[0] as EMIOption).emiType == EmiType.CARD_LESS
                    ) {
                        titleText.value = application.getString(R.string.payu_cardless_emi_options)
                    }
                    emiInfoVisible.value = false
                    isEmiFlow = true
                }
                customNoteText.value = Utils.getCustomeNoteDetails(PaymentType.EMI, customNoteDetails)
            }
            PaymentType.UPI -> {
                isUpiAvailable.value = Utils.isPaymentTypeAvailable(allBanks!!, PaymentType.UPI)
                isTezOmniAvailable.value = Utils.isPaymentOptionAvailable(allBanks!!, "TEZOMNI")

                var isOfferEnabled = false
                // UPI is disabled only when a selected offer does not apply to UPI.
                if (!Utils.isOfferSelected() || Utils.isOfferAvailable("UPI", PaymentType.UPI)) {
                    isOfferEnabled = true
                }
                isUpiEnabled.value = isOfferEnabled
                paymentOptionsList.value = Utils.getIntentAppsList(allBanks!!)
                customNoteText.value = Utils.getCustomeNoteDetails(PaymentType.UPI, customNoteDetails)
            }
            else -> {
                // Wallets, pay-later and other types show allBanks unchanged; a null type is
                // passed through to the note lookup.
                paymentOptionsList.value = allBanks
                customNoteText.value = Utils.getCustomeNoteDetails(paymentType, customNoteDetails)
            }
        }
    }

    /**
     * Unlike loadPaymentOptions, this shows EMI info, currencies and the bank list, and leaves
     * customNoteText unset.
     */
    private fun showCurrencyOptions() {
        emiInfoVisible.value = true
        showCurrencies.value = true
        progressVisible.value = false
        showBankList.value = true
        paymentOptionsList.value = allBanks
        titleText.value = application.getString(R.string.payu_available_currencies)
    }

    /**
     * Only flips visibility flags and posts -2 to resetCode; the card text and isCardInputCleared
     * are left as they are.
     */
    fun resetCardState() {
        resetVisible.value = true
        resetCode.value = -2
        cardDetailsVisible.value = true
        expandedState.value = true
    }

    /**
     * Updates the card number state from the entered text.
     */
    fun onCardNumberChanged(s: String?) {
        // Validity here means only non-empty, so a one or two character input is valid yet still
        // yields empty card text below.
        isCardNumberValid.value = s != null && s.isNotEmpty()

        // Up to two characters count as cleared: input "" then "4" posts "" once, while "412"
        // posts "412" and re-arms the clearing.
        if (s == null || s.isEmpty() || s.length <= 2) {
            if (!this.isCardInputCleared) {
                this.isCardInputCleared = true
                cardNumberText.value = ""
            }
        } else {
            this.isCardInputCleared = false
            cardNumberText.value = s
        }
    }

}
