package com.payu.ui.viewmodel

import android.app.Application
import com.payu.base.models.EMIOption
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
    PaymentCardViewModel(application) {
    /**
     * The params must contain "emiList". A missing key makes this cast throw during construction.
     * It runs before the init block below because it is declared first.
     */
    var emiOptions = mParam["emiList"] as ArrayList<PaymentOption>

    init {
        setupEmiState()
    }

    override fun makePayment() {
        // The card fields are copied onto the selected EMI option, so the tenure eligibility check
        // gets both the EMI plan and the card.
        populateCardOption(cardOption)
        val emiOption = paymentOption
        if (emiOption != null) {
            emiOption.cardNumber = cardOption.cardNumber
            emiOption.expiryMonth = cardOption.expiryMonth
            emiOption.expiryYear = cardOption.expiryYear
            emiOption.cvv = cardOption.cvv
            emiOption.cardBinInfo = cardOption.cardBinInfo
            emiOption.shouldSaveCard = cardOption.shouldSaveCard
            val pfs = PaymentFlowState()
            pfs.paymentState = PaymentState.CardTenureEligibility
            SdkUiInitializer.getApiLayer()?.updatePaymentState(
                Utils.getPaymentModel(emiOption, pfs),
                ViewUtils.getToolbar(application, emiOption.additionalCharge)
            )
        }
        // Analytics are logged even when no payment option is selected and no state update is
        // sent.
        AnalyticsUtils.logSaveCard(application, "L4 EMI")
        val paymentOpt = PaymentOption()
        paymentOpt.paymentType = PaymentType.EMI
        AnalyticsUtils.logMakePaymentEvent(application, paymentOpt)
    }

    private fun setupEmiState() {
        val eligibleEmiTenures = Utils.getEligibleEmiTenuresList(emiOptions)

        // When no tenures are eligible, the full list is kept and emiTenureOptions is left unset.
        if (!eligibleEmiTenures.isNullOrEmpty()) {
            emiOptions = eligibleEmiTenures
            emiTenureOptions.value = eligibleEmiTenures
        }
        showEmiTenureLayout.value = true
        emiOptionsReset.value = false
        // emiOptions must be non-empty, because indexing it at 0 throws otherwise.
        val emiOption: EMIOption? = emiOptions[0] as? EMIOption
        if (emiOption != null) {
            supportedBins = emiOption.supportedBins
            cardNumberDigits = emiOption.bankShortName
            cardNumberHint.value = emiOption.bankName + " " + application.getString(R.string.payu_card_number)
        }

        val customNoteDetails = SdkUiInitializer.getApiLayer()?.getConfig()?.customNoteDetails
        emiLabel.value = Utils.getCustomeNoteDetails(PaymentType.EMI, customNoteDetails)
        val bankCode: String? =
            Utils.getValueFromPaymentOption(
                "bankCode",
                emiOption?.otherParams as? HashMap<String, Any?>
            ) as String?
        if (bankCode != null) {
            // Only ZESTMON sets emiBankName and offerApplied. For other bank codes both are left
            // unchanged.
            if (bankCode == "ZESTMON") {
                emiBankName.value = bankCode
                offerApplied.value = Utils.isOfferAvailable(bankCode, PaymentType.EMI)
            }
        }
    }
}
