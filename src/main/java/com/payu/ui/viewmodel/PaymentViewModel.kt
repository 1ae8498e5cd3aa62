/*
 * Holds the state of the checkout screens in one AndroidViewModel. The view model receives the API
 * layer's callbacks for payment options, hashes, EMI details, card bin info, offers, images and
 * transaction results, and turns them into LiveData values and fragment navigation requests. Fetch
 * callbacks fill quickOptionsList and moreOptionList. User choices then flow through
 * onMoreOptionSelected or onQuickOptionSelected, either to navigateToFragment or to a bottom sheet
 * picked by layoutId together with the isXxxShown flags, where each sheet opener sets one flag and
 * clears the rest. merchantAmount carries the displayed amount, recomputed by
 * updateAmountWithCharge and resetAmount, while hash requests leave through
 * SdkUiInitializer.checkoutProListener and return through onHashGenerated.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.HashGenerationListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.V2BaseTransactionListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.DrawableType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.otpparser.OtpParser
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.PaymentStatus
import com.payu.ui.model.models.QuickOptionsModel
import com.payu.ui.model.models.SnackBarModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.BanksListFragment
import com.payu.ui.view.fragments.EmiFragment
import com.payu.ui.view.fragments.NetBankingDetailsFragment
import com.payu.ui.view.fragments.PaymentFormFragment
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.view.fragments.WalletFragment
import java.util.Stack
import org.json.JSONObject

// Shared state holder for the CheckoutPro screens.
class PaymentViewModel(application: Application) : AndroidViewModel(application),
    OnFetchPaymentOptionsListener,
    PayUHashGenerationListener,
    BaseTransactionListener,
    OnEmiDetailsListener,
    OnCardBinInfoListener,
    V2BaseTransactionListener,
    OnFetchOffersDetailsListener,
    OnFetchImageListener {

    /**
     * Counter kept for the view layer; nothing in this class reads or changes it.
     */
    var resendOtpCount: Int = 0
    /**
     * Set by verifyOtp to a started SubmitProgressTimer of 30000 ms and cancelled there when
     * verification fails.
     */
    var otpVerifyTimer: CountDownTimer? = null
    /**
     * Set by startResendOtpTimer; cancelled when the global vault sheet opens, when OTP
     * verification succeeds and when the verify attempts run out.
     */
    var resendOtpTimer: CountDownTimer? = null
    var otpParser: OtpParser? = null
    /**
     * Last transaction response stored by onPaymentSuccess or onPaymentFailure;
     * notifyPaymentStatus treats null as a cancel.
     */
    var paymentResponse: Any? = null
    /**
     * Option behind the bottom sheet currently open; set by openBottomSheet and cleared by
     * handleBackPress and resetSheetState.
     */
    var selectedPaymentOption: PaymentOption? = null
    /**
     * Sheet flags: every sheet opener in this class sets exactly one of these to true and the rest
     * to false before it sets layoutId, so observers can tell which sheet is meant.
     */
    var isOfferSheetShown: Boolean = false
    var isBottomSheetCardShown: Boolean = false
    var isMainLayoutShown: Boolean = false
    var isCancelTransactionShown: Boolean = false
    var isBottomSheetBankShown: Boolean = false
    var isUseOfferSheetShown: Boolean = false
    var isGlobalVaultSheetShown: Boolean = false
    /**
     * True only between the EMI request in onMoreOptionSelected and its answer; onError uses it to
     * tell an EMI fetch failure from a transaction failure.
     */
    var isEmiFetching: Boolean = false
    /**
     * While true, resetSheetState keeps the displayed amount instead of resetting it.
     */
    var isReloadingState: Boolean = false
    var isOtherOptionsShown: Boolean = false
    /**
     * Raw list from onMoreOptionsFetched, kept even when the list holds a single mode and is
     * therefore not published to moreOptionList; several methods dereference it with !!, so it
     * must be set before they run.
     */
    var moreOptionListHelper: ArrayList<PaymentMode>? = null

    val logTag = "h"
    /**
     * Amount fields kept as strings in Double.toString form; updateAmountWithCharge writes them
     * and resetAmount puts them back to "0.0".
     */
    var baseAmount: String = "0.0"
    var netAmount: String = "0.0"
    var surcharge: String = "0.0"
    var additionalChargePercent: String = "0.0"

    //Payment Type State Live Data
    var quickOptionsList = MutableLiveData<ArrayList<PaymentMode>?>()

    //Payment Type Sodexo State Live Data
    var sodexoOptionsList = MutableLiveData<ArrayList<PaymentMode>?>()

    //Payment Type State Live Data
    var moreOptionList = MutableLiveData<ArrayList<PaymentMode>?>()

    //Payment Fragment Navigation LiveData
    var fragmentNavigation = MutableLiveData<FragmentModel?>()

    //Progress visibility Live Data
    var progressDialog = MutableLiveData<Boolean>()

    //Formatted payable amount Live Data
    var merchantAmount = MutableLiveData<String?>()

    //Merchant Name Live Data
    var merchantName = MutableLiveData<String?>()

    //Merchant Logo Live Data
    val merchantLogoDrawable = MutableLiveData<ImageDetails?>()

    //Bottom sheet layout Live Data
    val layoutId = MutableLiveData<Int>()

    //Hash Error Live Data
    val hashErrorLiveData = MutableLiveData<ErrorResponse?>()

    //Booolean value for payment completion
    val paymentCompleteBoolean = MutableLiveData<Boolean>()

    /**
     * Flags without a writer in this class; the view layer sets and observes them.
     */
    val sodexoVisibilityLiveData = MutableLiveData<Boolean>()
    val showLogoLiveData = MutableLiveData<Boolean>()
    val hideEmiOffer = MutableLiveData<Boolean>()
    /**
     * Set to true when a payment starts, the offer sheet opens or the back flow moves to the
     * result screen.
     */
    val sdkProgressDialog = MutableLiveData<Boolean>()
    /**
     * Written by initiatePayment, the user vault fetch and setProgressVisibility.
     */
    val showProgressBarLiveData = MutableLiveData<Boolean>()

    //Show Result Fragment Live Data
    val showResultLiveData = MutableLiveData<Boolean>()

    //SnackBar Visibility Live Data
    val showSnackBarLiveData = MutableLiveData<SnackBarModel?>()

    //Transaction Details LiveData
    val saveCardOptionData = MutableLiveData<SavedCardOption?>()

    /**
     * Value holder without a writer in this class.
     */
    val sodexoSavedcardDetails = MutableLiveData<SodexoCardOption?>()

    //Result ProgressBar Visibility Live Data
    val showResultProgressBar = MutableLiveData<Boolean>()

    /**
     * Visibility flags without a writer in this class.
     */
    val sodexoBalanceLoadingVisibility = MutableLiveData<Boolean>()

    val hideWalletContentVisibility = MutableLiveData<Boolean>()

    /**
     * Observable copy of a chosen option; nothing in this class writes it.
     */
    val selectedPaymentOptionLiveData = MutableLiveData<PaymentOption?>()

    //CVV length of the saved card being paid
    val cvvLengthLiveData = MutableLiveData<Int>()

    /**
     * Flag without a writer in this class.
     */
    val isReminderScreenVisible = MutableLiveData<Boolean>()

    //Tooltip Live Data
    var toolTipLiveData = MutableLiveData<ToolTipModel?>()

    //EMI Live Data
    var shouldShowEmiEligibility = MutableLiveData<Boolean>()

    //SheetClosed
    var isSheetClosedLiveData = MutableLiveData<Boolean>()

    /**
     * Flag without a writer in this class.
     */
    var isSnackBarShownLive = MutableLiveData<Boolean>()

    //Error message live data
    var errorMessage = MutableLiveData<String?>()

    /**
     * Flag without a writer in this class.
     */
    val dismissSheetLiveData = MutableLiveData<Boolean>()

    /**
     * -1 marks that no list item is selected; nothing in this class changes it.
     */
    var selectedIndex: Int = -1
    val applicationContext: Application = application
    /**
     * Maps a hash name to the listener waiting for that hash; filled by generateHash and
     * generateV2Hash, read and removed by onHashGenerated.
     */
    var hashListenerMap = HashMap<String, HashGenerationListener>()

    //SI or custom note summary shown in the header
    var headerSummary = MutableLiveData<String?>()

    //Whether the entered card supports SI
    var siFlowLiveData = MutableLiveData<Boolean?>()

    /**
     * Values for the OTP and global vault screens; most are written only by the view layer or by
     * the timers that receive this view model.
     */
    val otpSubmitProgress = MutableLiveData<Int>()
    val screenName = MutableLiveData<String?>()
    var timerMillis = MutableLiveData<Long>()
    val progressVisibility = MutableLiveData<Boolean>()
    /**
     * Wrapped in Event like alertMessage; the Event class is not defined in this file.
     */
    val closeEvent = MutableLiveData<Event<Boolean>>()
    val progressBarContainerVisibility = MutableLiveData<Boolean>()
    /**
     * Set by loadRetryPaymentOption to the payment failed text after a retry.
     */
    var alertMessage = MutableLiveData<Event<String>>()
    /**
     * Filled by storeResponseId with the id from the response JSON.
     */
    val userId = MutableLiveData<String?>()
    val offersFetched = MutableLiveData<Boolean>()
    /**
     * Set to true at the end of showPaymentOptionScreen, after the amount, name, logo and header
     * summary are in place.
     */
    var headerLoaded = MutableLiveData<Boolean>()
    var savedCardOfferVisibility = MutableLiveData<Boolean>()
    var updateBottomSheetVisibility = MutableLiveData<Boolean>()
    var updateListBottomSheetVisibility = MutableLiveData<Boolean>()
    var siVisibility = MutableLiveData<Boolean>()
    val otpVisible = MutableLiveData<Boolean>()
    val loadingGV = MutableLiveData<Boolean>()
    /**
     * True when the user's vault fetch returned no saved options or failed.
     */
    val vaultEmpty = MutableLiveData<Boolean>()
    var itemCount = MutableLiveData<Int>()
    var itemPosition = MutableLiveData<Int>()
    var sendOtpError = MutableLiveData<String?>()
    var resendOtpError = MutableLiveData<String?>()
    var otpErrorMessage = MutableLiveData<String?>()
    var globalVaultSheetVisible = MutableLiveData<Boolean>()
    var verifiedLive = MutableLiveData<Boolean>()
    /**
     * Sent as "merchantid" when fetching the user's vault and as "uuid" when verifying an OTP.
     */
    var uuid: String = ""
    /**
     * Token returned by a successful OTP verification; it is also stored through Utils with the
     * phone number it was verified for.
     */
    var userToken: String = ""
    /**
     * Verify attempts left in the current round; verifyOtp decrements it before each request and
     * resets it to 3 once it reaches zero on a wrong OTP.
     */
    var otpAttemptsLeft = 3
    /**
     * Read once when the view model is created; later changes to the params phone are not
     * reflected here.
     */
    var phoneNumber: String? = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
    /**
     * Unlock entry plus recommended modes built by setGlobalVaultOptions, or null when a user
     * vault fetch has no recommendations.
     */
    var globalVaultRecommendationList = MutableLiveData<ArrayList<PaymentMode>?>()
    var globalVaultCTAShown = MutableLiveData<Boolean>()
    var progressDialogGV = MutableLiveData<Boolean>()
    /**
     * Set only when the quick options hold nothing but Sodexo or closed loop wallet modes.
     */
    var quickOptionsListHelper: ArrayList<PaymentMode>? = ArrayList()
    val dismissSheetRequest = MutableLiveData<Boolean>()
    val payButtonEnabled = MutableLiveData<Boolean>()
    val cvvTextChanged = MutableLiveData<Boolean>()
    val cvvBackgroundRes = MutableLiveData<Int>()
    val resendOtpSecondsLeft = MutableLiveData<Int>()
    val bnplLoaded = MutableLiveData<Boolean>()
    val dynamicFragmentVisible = MutableLiveData<Boolean>()
    var isPaymentInProgress: Boolean = false
    var isLoading: Boolean = false

    /**
     * Navigates to the option list first, then fills the header. merchantAmount has to be set
     * before the SI summary because the summary without a free trial formats merchantAmount.value
     * into its text. The merchant name is cut to its first 25 characters, and a missing drawable
     * for the merchant logo resource yields a null logo.
     */
    fun showPaymentOptionScreen() {
        navigateToFragment(PaymentOptionFragment(), "PaymentOptionFragment")
        merchantAmount.value = Utils.getFormattedAmount(
            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull(),
            applicationContext
        )
        merchantName.value = applicationContext.getString(
            R.string.pay_merchant,
            SdkUiInitializer.apiLayer?.config?.merchantName?.take(25)
        )
        SdkUiInitializer.apiLayer?.config?.let { config ->
            val drawable = AppCompatResources.getDrawable(applicationContext, config.merchantLogo)
            merchantLogoDrawable.value =
                if (drawable == null) null else ImageDetails(DrawableType.PictureDrawable, drawable)
        }
        // With SI params, the SI summary is built only when the custom note category is not null;
        // otherwise the custom note is shown. Without SI params the custom note is shown only when
        // the category is null, and headerSummary is left as it was in the other case.
        val payUSIParams = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
        val isCustomNoteCategoryNull =
            Utils.isCustomeNoteCategoryNull(SdkUiInitializer.apiLayer?.config?.customNoteDetails)
        if (payUSIParams != null) {
            val billingInterval = payUSIParams.billingInterval
            // Once and ad hoc cycles have no repeat period, so getSiHeaderSummary leaves out the
            // interval and cycle text for them.
            val isOnceOrAdhoc = payUSIParams.billingCycle == PayUBillingCycle.ONCE ||
                    payUSIParams.billingCycle == PayUBillingCycle.ADHOC
            if (!isCustomNoteCategoryNull) {
                if (payUSIParams.isFreeTrial) {
                    headerSummary.value =
                        applicationContext.getString(R.string.payu_si_header_summary_start_with_free_trial) + " " +
                                getSiHeaderSummary(payUSIParams, billingInterval, isOnceOrAdhoc)
                } else {
                    val summaryStart = String.format(
                        applicationContext.getString(R.string.payu_si_header_summary_start_without_free_trial),
                        merchantAmount.value
                    )
                    headerSummary.value =
                        summaryStart + " " + getSiHeaderSummary(payUSIParams, billingInterval, isOnceOrAdhoc)
                }
            } else {
                headerSummary.value = Utils.getCustomNote()
            }
        } else if (isCustomNoteCategoryNull) {
            headerSummary.value = Utils.getCustomNote()
        }
        headerLoaded.value = true
    }

    /**
     * Routes a tap on a more options mode by its type. Cards open the saved card form when the
     * quick options contain a non-Sodexo card, or the EmiFragment otherwise. Net banking, wallet
     * and BNPL open the bank list. EMI starts an async fetch answered in emiDetailsReceived or
     * onError. UPI goes straight to VPA entry when collect is the only option. Other L1 options
     * and NEFT/RTGS open a sheet, a list or start the payment directly, depending on how many
     * modes and options exist.
     */
    fun onMoreOptionSelected(paymentMode: PaymentMode) {
        // Cleared on every tap so that only an EMI tap leaves it set while its request is in
        // flight.
        isEmiFetching = false
        if (paymentMode.type == PaymentType.CARD) {

            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                applicationContext,
                "Cards",
                "More Options",
                paymentMode.isOfferAvailable
            )

            if (quickOptionsList.value != null && quickOptionsList.value?.isNotEmpty() == true &&
                Utils.isNonSodexoCardPresent(quickOptionsList.value)
            ) {
                navigateToFragment(
                    PaymentFormFragment().apply {
                        arguments = Bundle().apply {
                            putParcelableArrayList(
                                "PayUSavedCards",
                                quickOptionsList.value!!
                            )
                            putBoolean("should_hide_add_card", false)
                        }
                    }, null
                )
            } else {
                navigateToFragment(EmiFragment(), null)
            }
        } else if (paymentMode.type == PaymentType.NB || paymentMode.type == PaymentType.WALLET) {

            val analyticsPrefix =
                if (paymentMode.type == PaymentType.NB) "NETBANKING" else "Wallet"
            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                applicationContext,
                analyticsPrefix,
                "More Options",
                paymentMode.isOfferAvailable
            )

            // Only checks that the mode exists in moreOptionListHelper; openOptionsForMode then
            // builds the actual list.
            val paymentOption =
                Utils.getPaymentOptionFromModeList(moreOptionListHelper!!, paymentMode.type!!)
            if (paymentOption != null) {
                openOptionsForMode(paymentMode)
            }
        } else if (paymentMode.type == PaymentType.BNPL) {
            val paymentOption =
                Utils.getPaymentOptionFromModeList(moreOptionListHelper!!, paymentMode.type!!)
            if (paymentOption != null) {
                openOptionsForMode(paymentMode)
            }

            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                applicationContext,
                "BNPL",
                "More Options",
                paymentMode.isOfferAvailable
            )
        } else if (paymentMode.type == PaymentType.EMI) {

            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                applicationContext,
                "EMI",
                "More Options",
                paymentMode.isOfferAvailable
            )

            // Set before the request so that an error callback is shown as an EMI snackbar rather
            // than ending the checkout.
            isEmiFetching = true
            SdkUiInitializer.apiLayer?.emiDetails(this)
        } else if (paymentMode.type == PaymentType.UPI) {
            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                applicationContext,
                "UPI",
                "More Options",
                paymentMode.isOfferAvailable
            )
            val paymentOptionList =
                Utils.getPaymentOptionList(moreOptionListHelper!!, paymentMode.type!!)
            // A single UPI option that is collect opens VPA entry in the WalletFragment; a single
            // intent option or several options open the bank list; a single option of neither kind
            // does nothing.
            if (paymentOptionList != null && paymentOptionList.size > 0) {
                if (paymentOptionList.size == 1) {
                    val isUpiCollect = Utils.isPaymentTypeAvailable(paymentOptionList, PaymentType.UPI)
                    if (isUpiCollect) {
                        val upiCollectPaymentOption =
                            Utils.getUpiCollectPaymentOption(paymentOptionList)
                        if (upiCollectPaymentOption != null) {
                            val paymentState = PaymentFlowState().apply {
                                this.paymentState = PaymentState.VPAEligibility
                            }
                            val paymentModel =
                                Utils.getPaymentModel(upiCollectPaymentOption, paymentState)
                            navigateToFragment(
                                WalletFragment().apply {
                                    arguments = Bundle().apply {
                                        putParcelable("paymentModel", paymentModel)
                                    }
                                }, "WalletFragment"
                            )
                        }
                    } else {
                        val isUpiIntent = Utils.isUpiIntentAvailable(paymentOptionList)
                        if (isUpiIntent) {
                            openPaymentList(paymentOptionList, paymentMode.type!!)
                        }
                    }
                } else {
                    openPaymentList(paymentOptionList, paymentMode.type!!)
                }
            }
        } else if (paymentMode.type == PaymentType.L1_OPTION) {
            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                applicationContext,
                paymentMode.name,
                "More Options",
                paymentMode.isOfferAvailable
            )
            val paymentOptionList =
                if (paymentMode.optionDetail != null && paymentMode.optionDetail!!.isNotEmpty())
                    paymentMode.optionDetail else null
            if (paymentOptionList != null && paymentOptionList.isNotEmpty()) {
                // Sodexo with saved Sodexo cards in the quick options opens the card form on those
                // cards; without them it opens the EmiFragment tagged as started from Sodexo.
                if (paymentMode.name.equals("Sodexo", true)) {
                    val sodexoList =
                        if (quickOptionsList.value != null && quickOptionsList.value?.isNotEmpty() == true)
                            Utils.getSodexoPaymentOptionList(quickOptionsList.value!!)
                        else null
                    if (sodexoList != null && sodexoList.isNotEmpty()) {
                        val sodexoArray =
                            Utils.getSodexoPaymentOptionList(quickOptionsList.value!!)
                        navigateToFragment(
                            PaymentFormFragment().apply {
                                arguments = Bundle().apply {
                                    putParcelableArrayList(
                                        "PayUSavedCards",
                                        sodexoArray
                                    )
                                    putBoolean("should_hide_add_card", false)
                                    putString("initiated_from", "Sodexo")
                                }
                            },
                            "Sodexo"
                        )
                    } else {
                        navigateToFragment(
                            EmiFragment().apply {
                                arguments = Bundle().apply {
                                    putSerializable("initiated_from", "Sodexo")
                                }
                            }, "Sodexo"
                        )
                    }
                } else {
                    // With more than one mode on the screen, the first option is shown in the bank
                    // sheet for confirmation; with only one mode, the payment starts at once with
                    // that option's additional charge.
                    if (!moreOptionListHelper.isNullOrEmpty() && moreOptionListHelper!!.size > 1)
                        openBottomSheet(paymentMode.type, paymentOptionList[0])
                    else {
                        SdkUiInitializer.apiLayer?.updatePaymentState(
                            Utils.getPaymentModel(paymentOptionList[0], null),
                            ViewUtils.getToolbar(
                                applicationContext,
                                paymentMode.optionDetail?.get(0)?.additionalCharge
                            )
                        )
                    }
                }
            }
        } else if (paymentMode.type == PaymentType.NEFTRTGS) {
            // optionDetail must be non-null for NEFT/RTGS. With several options the list opens;
            // with one option, the bank sheet opens when other modes exist, and the payment starts
            // directly otherwise.
            val paymentOptionList = paymentMode.optionDetail!!
            if (!moreOptionListHelper.isNullOrEmpty() && moreOptionListHelper!!.size > 1) {
                if (paymentOptionList.size > 1) {
                    openOptionsForMode(paymentMode)
                } else {
                    openBottomSheet(paymentMode.type, paymentOptionList[0])
                }
            } else {
                if (paymentOptionList.size > 1) {
                    openOptionsForMode(paymentMode)
                } else {
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(paymentOptionList[0], null),
                        ViewUtils.getToolbar(
                            applicationContext,
                            paymentMode.optionDetail?.get(0)?.additionalCharge
                        )
                    )
                }
            }
        }

    }

    /**
     * Does nothing when either argument is null. Types other than L1, NEFT/RTGS, card and Sodexo
     * keep the chosen option but change neither the flags nor the layout.
     */
    fun openBottomSheet(type: PaymentType?, paymentOption: PaymentOption?) {
        if (type != null && paymentOption != null) {
            selectedPaymentOption = paymentOption

            Log.d(logTag, "bottom sheet type$type")
            when (type) {
                // Bank-style options use the bank sheet; card and Sodexo sheets share the default
                // flag state with the main layout marked as shown.
                PaymentType.L1_OPTION, PaymentType.NEFTRTGS -> {
                    isBottomSheetBankShown = true
                    isMainLayoutShown = false
                    isCancelTransactionShown = false
                    isBottomSheetCardShown = false
                    isOfferSheetShown = false
                    isUseOfferSheetShown = false
                    isGlobalVaultSheetShown = false
                    isOtherOptionsShown = false
                    layoutId.value = R.layout.bottom_sheet_bank
                }

                PaymentType.CARD -> {
                    setDefaultSheetState()
                    layoutId.value = R.layout.bottom_sheet_saved_card
                }

                PaymentType.SODEXO -> {
                    setDefaultSheetState()
                    layoutId.value = R.layout.bottom_sheet_sodexo_card
                }

                else -> {}
            }
        }
    }

    /**
     * Builds the options of the mode's type from moreOptionListHelper and opens them as a list; an
     * empty or null result leaves the screen unchanged.
     */
    fun openOptionsForMode(mode: PaymentMode) {
        val paymentOptionList = Utils.getPaymentOptionList(moreOptionListHelper!!, mode.type!!)
        if (paymentOptionList != null && paymentOptionList.size > 0) {
            openPaymentList(paymentOptionList, mode.type!!)
        }
    }

    /**
     * Opens BanksListFragment with the full option list, the saved options of the same type taken
     * from quickOptionsList, and the payment type.
     */
    fun openPaymentList(
        list: ArrayList<PaymentOption>,
        paymentType: PaymentType,
    ) {
        // For e-NACH the displayed amount is set to zero through the isZero path of
        // updateAmountWithCharge.
        if (Utils.isEnachPayment(paymentType)) {
            updateAmountWithCharge(null, null, true)
        }
        val savedPaymentOption =
            Utils.getSavedOptionsList(quickOptionsList.value, paymentType)
        navigateToFragment(
            BanksListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(
                        "savedBanksList",
                        savedPaymentOption
                    )
                    putParcelableArrayList(
                        "allBanksList",
                        list
                    )
                    putSerializable("paymentType", paymentType)
                }
            }, null
        )
    }

    /**
     * State for the card and Sodexo sheets: only the main layout flag is true.
     */
    fun setDefaultSheetState() {
        isMainLayoutShown = true
        isCancelTransactionShown = false
        isBottomSheetBankShown = false
        isBottomSheetCardShown = false
        isOfferSheetShown = false
        isUseOfferSheetShown = false
        isGlobalVaultSheetShown = false
        isOtherOptionsShown = false
    }

    /**
     * Hides OTP entry and stops the resend countdown before switching the sheet to the global
     * vault layout. globalVaultSheetVisible is posted rather than set, so observers see it on the
     * next main thread pass.
     */
    fun showGlobalVaultSheet() {
        otpVisible.value = false
        resendOtpTimer?.cancel()
        isMainLayoutShown = false
        isCancelTransactionShown = false
        isBottomSheetBankShown = false
        isUseOfferSheetShown = false
        isBottomSheetCardShown = false
        isOfferSheetShown = false
        isOtherOptionsShown = false
        isGlobalVaultSheetShown = true
        layoutId.value = R.layout.globalvault_bottomsheet
        globalVaultSheetVisible.postValue(true)
    }

    /**
     * The progress flag is raised together with the offer sheet.
     */
    fun showOfferDetails() {
        sdkProgressDialog.value = true
        isMainLayoutShown = false
        isCancelTransactionShown = false
        isBottomSheetBankShown = false
        isUseOfferSheetShown = false
        isBottomSheetCardShown = false
        isGlobalVaultSheetShown = false
        isOtherOptionsShown = false
        isOfferSheetShown = true
        layoutId.value = R.layout.layout_offer_details
    }

    /**
     * Quick option taps. A saved card opens its sheet. A Sodexo card with fetchedStatus 0 first
     * fetches its balance, with 1 opens the sheet, and with any other value does nothing. The
     * first optionDetail entry must be a SodexoCardOption for both Sodexo and closed loop wallet,
     * because it is cast without a check.
     */
    fun onQuickOptionSelected(paymentMode: PaymentMode) {
        when (paymentMode.type) {
            PaymentType.CARD -> {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(
                    applicationContext,
                    "Saved Card",
                    "Quick Options",
                    paymentMode.isOfferAvailable
                )
                openBottomSheet(paymentMode.type, paymentMode.optionDetail?.get(0))
            }

            PaymentType.SODEXO -> {
                val sodexoPaymentDetails = (paymentMode.optionDetail?.get(0)) as SodexoCardOption
                when (sodexoPaymentDetails.fetchedStatus) {
                    0 -> {
                        SdkUiInitializer.apiLayer?.getBalanceFromSodexo(this)
                    }
                    1 -> {
                        openBottomSheet(
                            paymentMode.type,
                            sodexoPaymentDetails
                        )
                    }
                }
            }
            PaymentType.CLOSED_LOOP_WALLET -> {
                // Balance is fetched only while the wallet is still in its locked, not yet fetched state
                val walletPaymentDetails = (paymentMode.optionDetail?.get(0)) as SodexoCardOption
                if (walletPaymentDetails.fetchedStatus == 0) {
                    // Runs only when both the params phone and InternalConfig.walletIdentifier are
                    // non-null; otherwise no request is made.
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.phone?.let { phone ->
                        InternalConfig.walletIdentifier?.let { walletIdentifier ->
                            SdkUiInitializer.apiLayer?.getBalanceForClosedLoopWallet(
                                walletIdentifier,
                                phone,
                                "PAY",
                                this
                            )
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Stores the list before anything else so that later routing can read moreOptionListHelper.
     * The global vault list is fetched only when no user token is stored, and that happens even
     * for an empty list. An empty list publishes null. A single mode is handled at once instead of
     * being shown, and moreOptionList is left unchanged in that case. Several modes are published
     * as they are.
     */
    override fun onMoreOptionsFetched(list: ArrayList<PaymentMode>?) {
        this@PaymentViewModel.moreOptionListHelper = list
        if (Utils.getGlobalVaultStoredUserToken(applicationContext).first.isNullOrEmpty())
            fetchGlobalVaultList()
        if (list.isNullOrEmpty()) {
            this.moreOptionList.value = null
            return
        }
        // Requires apiLayer to be non-null.
        val paymentStatus = SdkUiInitializer.apiLayer!!.getEnforcedState()
        if (list.size == 1) {
            // A single option with an enforced state skips the option list and opens the next screen directly
            if (paymentStatus != null && list[0].optionDetail!!.size == 1) {
                val paymentModel = PaymentModel().apply {
                    paymentFlowState = PaymentFlowState().apply {
                        paymentState = paymentStatus
                    }
                    paymentOption = moreOptionListHelper!![0].optionDetail!![0]
                }
                loadNextState(paymentModel)
                return
            }
            onMoreOptionSelected(list[0])
        } else {
            this.moreOptionList.value = list
        }

    }

    /**
     * An empty list clears the quick options and checks for a stored vault token. A list of only
     * Sodexo and closed loop wallet modes is published and copied to quickOptionsListHelper, and
     * sodexoOptionsList is not touched on that path. Any other list is published, and its Sodexo
     * subset goes to sodexoOptionsList when that subset is not empty.
     */
    override fun onQuickOptionsFetched(list: ArrayList<PaymentMode>?, shouldAuthenticate: Boolean) {
        if (list.isNullOrEmpty()) {
            quickOptionsList.value = null
            checkGlobalVaultToken()
            return
        }
        val quickOptionsWithoutSodexo = ArrayList<PaymentMode>().also { optionList ->
            list.forEach { payMode ->
                if (payMode.type != PaymentType.SODEXO && payMode.type != PaymentType.CLOSED_LOOP_WALLET)
                    optionList.add(payMode)
            }
        }
        // Example: a list holding one closed loop wallet gives an empty filtered list, so the
        // token check runs and the list is published as it is.
        if (quickOptionsWithoutSodexo.isEmpty() && list.isNotEmpty()) {
            checkGlobalVaultToken()
            quickOptionsList.value = list
            quickOptionsListHelper = list
            return
        }
        val quickOptionsModel = QuickOptionsModel().apply {
            this.quickOptionsList = list
            this.shouldAuthenticate = shouldAuthenticate
        }
        quickOptionsList.value = quickOptionsModel.quickOptionsList

        val sodexoList = quickOptionsModel.quickOptionsList?.let { options ->
            Utils.getSodexoPaymentOptionList(options)
        }
        if (!sodexoList.isNullOrEmpty()) {
            sodexoOptionsList.value = sodexoList
        }
    }

    /**
     * Anonymous vault fetch with the amount and mobile number when present. Success and error both
     * call setGlobalVaultOptions, so the unlock entry can be offered either way; on error the
     * recommendations come from a newly constructed QuickOptionsModel.
     */
    fun fetchGlobalVaultList() {
        val apiParams = HashMap<String, String>().apply {
            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.let {
                put("amount", it)
            }
            SdkUiInitializer.apiLayer?.payUPaymentParams?.phone?.let {
                put("mobileNumber", it)
            }
        }
        SdkUiInitializer.apiLayer?.fetchQuickPay(GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST,
            apiParams,
            object : OnGVQuickPayListener {
                override fun onSuccess(responseMap: Any) {
                    Log.d(logTag, "GLOBAL_VAULT_LIST_SUCCESS $responseMap")
                    val quickOptionsModel = (responseMap as QuickOptionsModel)
                    setGlobalVaultOptions(this@PaymentViewModel, quickOptionsModel.recommendedOptionsList)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    val quickOptionsModel = QuickOptionsModel()
                    setGlobalVaultOptions(this@PaymentViewModel, quickOptionsModel.recommendedOptionsList)
                }
            })
    }

    /**
     * Fetches the vault of a user whose token is stored. Both parts of the pair must be non-null
     * because they are read with !!. A missing params amount is sent as an empty string.
     */
    fun fetchUserGlobalVaultList(storedUserToken: Pair<String?, String?>) {
        showProgressBarLiveData.value = true
        loadingGV.value = true
        val apiParams = HashMap<String, String>()
        apiParams["userToken"] = storedUserToken.first!!
        apiParams["merchantid"] = uuid
        apiParams["amount"] = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount ?: ""
        apiParams["mobileNumber"] = storedUserToken.second!!
        SdkUiInitializer.apiLayer?.fetchQuickPay(GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST,
            apiParams,
            object : OnGVQuickPayListener {
                override fun onSuccess(responseMap: Any) {
                    Log.d(logTag, "GLOBAL_VAULT_LIST_SUCCESS $responseMap")
                    showProgressBarLiveData.value = false
                    loadingGV.value = false
                    val quickOptionsModel = responseMap as QuickOptionsModel
                    // An empty saved list marks the vault as empty and clears quickOptionsList,
                    // which replaces any options shown before.
                    if (quickOptionsModel.quickOptionsList.isNullOrEmpty()) {
                        vaultEmpty.value = true
                        quickOptionsList.value = null
                    } else {
                        vaultEmpty.value = false
                        quickOptionsList.value = quickOptionsModel.quickOptionsList
                    }
                    if (quickOptionsModel.recommendedOptionsList.isNullOrEmpty()) {
                        globalVaultRecommendationList.value = null
                    } else {
                        setGlobalVaultOptions(this@PaymentViewModel, quickOptionsModel.recommendedOptionsList)
                    }
                    // progressDialogGV ends at true on both success and error;
                    // checkGlobalVaultToken sets it to false when no token is stored.
                    progressDialogGV.value = true
                }

                override fun onError(errorResponse: ErrorResponse) {
                    vaultEmpty.value = true
                    globalVaultRecommendationList.value = null
                    quickOptionsList.value = null
                    progressDialogGV.value = true
                }
            })
    }

    /**
     * Dismisses any snackbar before navigating, then wraps the fragment and tag in a FragmentModel
     * and sets it on fragmentNavigation for observers to act on.
     */
    fun navigateToFragment(fragment: Fragment, tag: String?) {
        ViewUtils.dismissSnackBar()
        val fragmentModel: FragmentModel = FragmentModel().apply {
            this.fragment = fragment
            this.tag = tag
        }
        fragmentNavigation.value = fragmentModel
    }

    override fun setWebViewProperties(webView: WebView?, bank: Any?) {
        SdkUiInitializer.checkoutProListener?.setWebViewProperties(webView, bank)
    }

    /**
     * Keeps the caller's listener under the request's "hashName" value, which must be present
     * because it is read with !!, and passes this view model as the listener so that the hash
     * comes back through onHashGenerated.
     */
    override fun generateHash(
        map: HashMap<String, String?>,
        hashGenerationListener: HashGenerationListener,
    ) {
        hashListenerMap[map["hashName"]!!] = hashGenerationListener
        SdkUiInitializer.checkoutProListener?.generateHash(
            map,
            this
        )
    }

    override fun generateV2Hash(
        map: HashMap<String, String?>,
        hashGenerationListener: HashGenerationListener,
    ) {
        // The listener is kept only when a hash name is present; without one, the request is still
        // forwarded, but onHashGenerated finds no listener for it.
        if (map.containsKey("hashName")
            && map["hashName"] != null
        ) {
            hashListenerMap[map["hashName"]!!] = hashGenerationListener
        }
        SdkUiInitializer.checkoutProListener?.generateHash(
            map,
            this
        )
    }

    override fun showProgressDialog(showDialog: Boolean) {
        progressDialog.value = showDialog
    }

    /**
     * A null fragment is ignored.
     */
    override fun loadNextState(fragment: Fragment?) {
        if (fragment != null) {
            navigateToFragment(fragment, "DynamicFragment")
        }
    }

    /**
     * @param paymentModel holds the payment flow state and the options for the next screen
     */
    override fun loadNextState(paymentModel: PaymentModel) {
        // Picks the next screen from the flow state and does nothing when the state is null. MCP
        // opens the bank list as a card payment with the card's additional charge. BankDetails
        // opens the net banking details screen. The five tenure eligibility states open the EMI
        // screen. Every other state opens the WalletFragment with the whole model.
        val uiScreenDetails: PaymentModel = paymentModel
        val paymentFlowState: PaymentFlowState? = uiScreenDetails.paymentFlowState
        if (paymentFlowState?.paymentState != null) {
            when (paymentFlowState.paymentState) {
                PaymentState.MCP -> {
                    if (uiScreenDetails.paymentOptionList != null &&
                        uiScreenDetails.paymentOptionList?.isNotEmpty() == true
                    ) {

                        val paymentState = uiScreenDetails.paymentFlowState!!.paymentState!!
                        // In the MCP state paymentOption must be a CardOption, because it is cast
                        // without a check.
                        val cardBinInfo = (uiScreenDetails.paymentOption as CardOption)
                            .cardBinInfo
                        val additionalCharge = cardBinInfo?.additionalCharge
                        val allBanksList = uiScreenDetails.paymentOptionList!!
                        navigateToFragment(
                            BanksListFragment().apply {
                                arguments = Bundle().apply {
                                    putParcelableArrayList(
                                        "allBanksList",
                                        allBanksList,
                                    )
                                    putSerializable(
                                        "paymentType",
                                        PaymentType.CARD,
                                    )
                                    putSerializable("paymentState", paymentState)
                                    putSerializable(
                                        "additionalCharge",
                                        additionalCharge,
                                    )
                                }
                            }, null
                        )
                    }
                }
                PaymentState.BankDetails -> {
                    navigateToFragment(
                        NetBankingDetailsFragment().apply {
                            arguments = Bundle().apply {
                                putParcelable("paymentModel", uiScreenDetails)
                            }
                        },
                        "NBDetailsFragment"
                    )
                    // bankName and paymentType must be non-null here because they are read with
                    // !!.
                    AnalyticsUtils.logL3CTAClickEvent(
                        applicationContext,
                        uiScreenDetails.paymentOption?.bankName!!,
                        uiScreenDetails.paymentOption?.paymentType!!
                    )

                }

                PaymentState.CardTenureEligibility,
                PaymentState.CardnumMobileTenureEligibility,
                PaymentState.CardnumTenureEligibility,
                PaymentState.CardMobileTenureEligibility,
                PaymentState.MobilePanTenureEligibility,
                -> {
                    if (uiScreenDetails.paymentOptionList != null &&
                        uiScreenDetails.paymentOptionList?.isNotEmpty() == true
                    ) {
                        val emiList = uiScreenDetails.paymentOptionList!!
                        val paymentState = paymentFlowState.paymentState
                        navigateToFragment(
                            EmiFragment().apply {
                                arguments = Bundle().apply {
                                    putParcelableArrayList(
                                        "emiList",
                                        emiList,
                                    )
                                    putSerializable("paymentState", paymentState)
                                    putSerializable("initiated_from", "EMI")
                                }
                            }, null
                        )
                    }
                    // Logged even when the EMI list is empty and no screen opens.
                    AnalyticsUtils.logL3CTAClickEvent(
                        applicationContext,
                        uiScreenDetails.paymentOption?.bankName!!,
                        uiScreenDetails.paymentOption?.paymentType!!
                    )
                }

                else -> {
                    navigateToFragment(
                        WalletFragment().apply {
                            arguments = Bundle().apply {
                                putParcelable("paymentModel", uiScreenDetails)
                            }
                        }, "WalletFragment"
                    )
                }
            }
        }
    }

    /**
     * Replays both fetch callbacks with the retry lists, so the same routing as a first load
     * applies, and then shows the option screen with the payment failed alert. The closed loop
     * wallet balance is fetched again when a phone and a wallet identifier are present.
     */
    override fun loadRetryPaymentOption(
        quickOptionsListForRetry: ArrayList<PaymentMode>?,
        moreOptionListForRetry: ArrayList<PaymentMode>?,
    ) {
        onQuickOptionsFetched(quickOptionsListForRetry, false)
        onMoreOptionsFetched(moreOptionListForRetry)
        navigateToFragment(PaymentOptionFragment(), "PaymentOptionFragment")
        val alertMessageText = applicationContext.getString(R.string.payu_payment_failed_error)
        alertMessage.value = Event(alertMessageText)
        SdkUiInitializer.apiLayer?.payUPaymentParams?.phone?.let { phone ->
            InternalConfig.walletIdentifier?.let { walletIdentifier ->
                SdkUiInitializer.apiLayer?.getBalanceForClosedLoopWallet(
                    walletIdentifier,
                    phone,
                    "PAY",
                    this
                )
            }
        }
    }

    /**
     * An empty map posts an error with no hash name. Otherwise an error is posted for each entry
     * with an empty value. The key of the last entry iterated then picks the listener in
     * hashListenerMap; that listener becomes SdkUiInitializer.baseHashGenerationListener, receives
     * the whole map and is removed from the map.
     */
    override fun onHashGenerated(map: HashMap<String, String?>) {
        if (map.isEmpty()) {
            postHashError("")
        } else {
            var hashName = ""
            val entrySet: Set<Map.Entry<String, String?>> = map.entries
            for (entry in entrySet) {
                hashName = entry.key
                val keyValue: String = entry.value ?: ""
                if (keyValue.isEmpty()) {
                    postHashError(hashName)
                }
            }
            SdkUiInitializer.baseHashGenerationListener = hashListenerMap[hashName]
            SdkUiInitializer.baseHashGenerationListener?.onHashGenerated(map)
            hashListenerMap.remove(hashName)
        }
    }

    /**
     * Posts an ErrorResponse whose message is the hash name followed by a space and the localized
     * error text.
     */
    fun postHashError(hashName: String) {
        val hashCannotBeNullOrEmptyString = applicationContext.getString(R.string.payu_hash_cannot_be_null_or_empty)
        val errorMessage = "$hashName $hashCannotBeNullOrEmptyString"
        hashErrorLiveData.value = ErrorResponse().apply {
            this.errorMessage = errorMessage
        }
    }

    /**
     * Posted because the image may arrive off the main thread.
     */
    override fun onImageGenerated(result: ImageDetails) {
        merchantLogoDrawable.postValue(result)
    }

    override fun onFetchOffersDetailsResponse() {
        offersFetched.value = true
    }

    /**
     * The response is stored before notifyPaymentStatus runs, since that method reads
     * paymentResponse.
     */
    override fun onPaymentSuccess(response: Any) {
        paymentResponse = response
        notifyPaymentStatus(PaymentStatus.SUCCESS)
        storeResponseId(response)

    }

    override fun onPaymentFailure(response: Any) {
        paymentResponse = response
        notifyPaymentStatus(PaymentStatus.FAILED)
        storeResponseId(response)
    }

    /**
     * Marks the payment as complete in every case. When a response is stored, success and failure
     * are forwarded to checkoutProListener and a cancel status is not forwarded. When no response
     * is stored, onPaymentCancel(true) is sent whatever the status.
     */
    fun notifyPaymentStatus(paymentStatus: PaymentStatus) {
        paymentCompleteBoolean.value = true

        if (paymentResponse != null) {
            when (paymentStatus) {
                PaymentStatus.CANCELLED -> {}
                PaymentStatus.SUCCESS -> {
                    SdkUiInitializer.checkoutProListener?.onPaymentSuccess(paymentResponse!!)
                }

                PaymentStatus.FAILED -> {
                    SdkUiInitializer.checkoutProListener?.onPaymentFailure(paymentResponse!!)
                }
            }
        } else {
            SdkUiInitializer.checkoutProListener?.onPaymentCancel(true)
        }
    }

    override fun onPaymentCancel() {
        notifyPaymentStatus(PaymentStatus.CANCELLED)
    }

    /**
     * While an EMI fetch is pending, the error is shown as a snackbar with the EMI icon, and only
     * when it has a message. Any other error completes the payment and is passed on to
     * checkoutProListener.
     */
    override fun onError(errorResponse: ErrorResponse) {
        if (isEmiFetching) {
            isEmiFetching = false
            if (!(errorResponse.errorMessage.isNullOrEmpty())) {
                showSnackBarLiveData.value = SnackBarModel(
                    errorResponse.errorMessage!!,
                    R.drawable.payu_emi,
                )
            }
        } else {
            paymentCompleteBoolean.value = true
            SdkUiInitializer.checkoutProListener?.onError(errorResponse)
        }
    }

    /**
     * Example: one EMI entry with three banks opens those three banks; three entries open the
     * three entries themselves. A single entry with a null or empty option list opens nothing.
     */
    override fun emiDetailsReceived(emiList: ArrayList<PaymentOption>) {
        isEmiFetching = false
        if (emiList.isEmpty())
            return
        if (emiList.size == 1) {
            val optionList = emiList[0].optionList
            if (optionList != null && optionList.size > 0) {
                openPaymentList(optionList, PaymentType.EMI)
            }
        } else if (emiList.size > 0) {
            openPaymentList(emiList, PaymentType.EMI)
        }

    }

    /**
     * Example: a back stack count of 1 or a top tag of PaymentOptionFragment leads to the exit
     * flow in handleBackPress, and so does a count of 2 when there is only one more option mode.
     * Otherwise the screen on top of customStack handles back when it has a handler. Without one,
     * and unless the result screen is on top, the amount is reset, the receiver is unregistered
     * and the result screen is requested.
     */
    fun handleBackNavigation(
        backStackCount: Int, topFragmentTag: String?, customStack: Stack<FragmentModel?>?,
    ) {
        val shouldPopBackStack = when {
            backStackCount - 1 == 0 ||
                    backStackCount - 1 == 1 && moreOptionListHelper?.size == 1 -> true
            topFragmentTag.equals("PaymentOptionFragment", true) -> true
            else -> false
        }
        if (shouldPopBackStack) {
            handleBackPress(customStack)
        } else {
            if (!customStack.isNullOrEmpty() && customStack.peek()?.handleBackPress != null) {
                customStack.peek()?.handleBackPress?.onBackPressed()
            } else {
                if (!topFragmentTag.equals("ResultFragment", true)) {
                    ViewUtils.dismissSnackBar()
                    resetAmount(false)
                    isSheetClosedLiveData.value = true
                    sdkProgressDialog.value = true
                    NetworkManager.unRegisterReceiver(applicationContext)
                    showResultLiveData.value = true
                }
            }
        }
    }

    /**
     * Exits at once only when the config explicitly sets showExitConfirmationOnCheckoutScreen to
     * false; a null config shows the cancel confirmation. The flag check keeps a second back press
     * from opening the confirmation again.
     */
    fun handleBackPress(customStack: Stack<FragmentModel?>?) {
        val skipExitConfirmation =
            SdkUiInitializer.apiLayer?.config?.showExitConfirmationOnCheckoutScreen == false
        if (skipExitConfirmation)
            handleCheckoutBack(customStack)
        else {
            if (!isCancelTransactionShown) {
                isMainLayoutShown = false
                isCancelTransactionShown = true
                isBottomSheetBankShown = false
                isBottomSheetCardShown = false
                isOfferSheetShown = false
                isUseOfferSheetShown = false
                isOtherOptionsShown = false
                isGlobalVaultSheetShown = false
                selectedPaymentOption = null
                layoutId.value = R.layout.payu_cancel_payment_confirmation
            }
        }
    }

    /**
     * Drops the top screen from customStack when there is one, reports a cancel with false to
     * checkoutProListener, marks the payment complete and logs the back button event.
     */
    fun handleCheckoutBack(
        customStack: Stack<FragmentModel?>?,
    ) {
        ViewUtils.dismissSnackBar()
        val hasScreens = customStack?.isNotEmpty()
        if (hasScreens == true) {
            customStack?.pop()
        }
        SdkUiInitializer.checkoutProListener?.onPaymentCancel(false)
        paymentCompleteBoolean.value = true
        AnalyticsUtils.logBackButtonClickEvent(
            applicationContext,
            "Checkout Back Button",
            "L1 Checkout Screen",
            true
        )
    }

    /**
     * With no stored token the unlock call to action is shown; otherwise the user's vault is
     * fetched with the stored token and mobile number.
     */
    fun checkGlobalVaultToken() {
        val tokenMobileNumberPair = Utils.getGlobalVaultStoredUserToken(applicationContext)
        if (tokenMobileNumberPair.first.isNullOrEmpty()) {
            globalVaultCTAShown.value = true

            progressDialogGV.value = false
        } else {
            fetchUserGlobalVaultList(tokenMobileNumberPair)
        }
    }

    /**
     * Example: an interval of 3 on a non-once cycle gives "every 3 " followed by the converted
     * cycle name and "s ", while an interval of 1 gives an empty interval text and "every "
     * followed by the cycle name. Once and ad hoc give two empty texts. billingInterval must be
     * non-null for other cycles.
     */
    fun getSiHeaderSummary(payUSIParams: PayUSIParams, billingInterval: Int?, isOnceOrAdhoc: Boolean): String {
        val billingAmount =
            applicationContext.getString(R.string.amount_with_rupee_symbol, payUSIParams.billingAmount)
        val intervalText = if (!isOnceOrAdhoc && billingInterval!! > 1) "every $billingInterval " else ""
        val cycleText = if (!isOnceOrAdhoc) {
            if (billingInterval!! <= 1)
                "every ${Utils.convertBillingCycle(payUSIParams.billingCycle)} "
            else
                "${Utils.convertBillingCycle(payUSIParams.billingCycle)}" + if (billingInterval > 1) "s " else " "
        } else ""
        return applicationContext.getString(
            R.string.payu_si_header_summary_end,
            billingAmount,
            intervalText,
            cycleText
        )
    }

    /**
     * Stops at zero attempts left, and otherwise uses up one attempt before sending. Example:
     * three wrong OTPs take the count from 3 to 0; the third error with code 107 or 106 then
     * resets the count to 3 and closes the sheet and the OTP view. Earlier wrong attempts post a
     * message with the count that is left.
     */
    fun verifyOtp(verificationPhoneNumber: String, otp: String) {
        Log.v("verify_attempt_counter ", "verify_attempt_counter $otpAttemptsLeft")
        if (otpAttemptsLeft == 0) return
        otpAttemptsLeft--
        val apiParams: HashMap<String, String> = HashMap()
        apiParams["mobileNumber"] = verificationPhoneNumber
        apiParams["otp"] = otp
        apiParams["uuid"] = uuid
        otpVerifyTimer = SubmitProgressTimer(30000L, this).start()
        SdkUiInitializer.apiLayer?.fetchQuickPay(GlobalVaultAPIsCommand.VERIFY_OTP,
            apiParams,
            object : OnGVQuickPayListener {
                override fun onSuccess(responseMap: Any) {
                    Log.d(logTag, "GV_VERIFY_OTP_SUCCESS")
                    resendOtpTimer?.cancel()
                    // A successful response is cast to String and kept as the user token.
                    userToken = responseMap as String
                    Utils.storeGlobalVaultUserToken(applicationContext, userToken, verificationPhoneNumber)
                    verifiedLive.value = true
                }

                override fun onError(errorResponse: ErrorResponse) {
                    otpVerifyTimer?.cancel()
                    AnalyticsUtils.logOtpSubmission(
                        applicationContext,
                        "OTP Authentication Final Status",
                        "Failed"
                    )
                    AnalyticsUtils.logOtpSubmissionForKibana(
                        applicationContext,
                        "OTP Authentication Final Status",
                        "Failed"
                    )
                    if (errorResponse.errorCode == 107 ||
                        errorResponse.errorCode == 106
                    ) {
                        if (otpAttemptsLeft == 0) {
                            Log.d(logTag, "VERIFY_OTP_ATTEMPT_EXCEED")
                            otpAttemptsLeft = 3
                            globalVaultSheetVisible.postValue(false)
                            otpVisible.postValue(false)
                            resendOtpTimer?.cancel()
                        } else {
                            Log.d(logTag, "VERIFY_OTP_INCORRECT")
                            otpErrorMessage.postValue(
                                applicationContext.resources.getString(
                                    R.string.payu_otp_attempts,
                                    otpAttemptsLeft.toString()
                                )
                            )
                        }
                    } else {
                        Log.d(logTag, "VERIFY_OTP_FAILURE")
                        // Error codes other than 107 and 106 post a generic message and leave the
                        // attempt count as it is.
                        otpErrorMessage.postValue(applicationContext.resources.getString(R.string.payu_couldnt_fetch_details))
                    }
                }
            })
    }

    /**
     * Raises both progress flags and hands the option to the API layer with a toolbar built from
     * its additional charge.
     */
    fun initiatePayment(paymentOption: PaymentOption) {
        sdkProgressDialog.value = true
        showProgressBarLiveData.value = true
        // Saved cards carry their charge on the card bin info
        val additionalCharge =
            if (paymentOption !is SavedCardOption && paymentOption !is SodexoCardOption)
                paymentOption.additionalCharge
            else
                paymentOption.cardBinInfo?.additionalCharge
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(paymentOption, null),
            ViewUtils.getToolbar(applicationContext, additionalCharge)
        )
    }

    /**
     * With isZero, zero is shown and the stored amounts are left as they are. A null or zero
     * amount resets to the params amount. Otherwise amount is the charge including the percentage.
     * Example: an amount of 102.0 at 2.0 percent gives a net of 100.0 and a surcharge of 2.0, and
     * with a params amount of 500 the display becomes the formatted 602.0. A null percentage makes
     * the net equal the amount and the surcharge 0.0.
     */
    fun updateAmountWithCharge(amount: Double? = null, percentage: Double? = null, isZero: Boolean = false) {
        if (isZero) {
            merchantAmount.value = Utils.getFormattedAmount(0.0, applicationContext)
            return
        }
        if (amount == 0.0 || amount == null) {
            resetAmount(false)
            return
        }
        baseAmount = amount.toString()
        this.additionalChargePercent = percentage.toString()
        val paymentAmount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
        netAmount = percentage?.let {
            (baseAmount.toDouble() / (1 + (percentage / 100)))
        }?.toString() ?: baseAmount
        surcharge = ((baseAmount.toDouble() - (netAmount.toDouble()))).toString()

        // A null params amount passes null to the formatter.
        when (paymentAmount) {
            null -> {
                null
            }

            else -> {
                (paymentAmount).plus(baseAmount.toDouble())
            }
        }.also {
            merchantAmount.value = Utils.getFormattedAmount(it, applicationContext)
        }
    }

    /**
     * showZero shows zero. Otherwise the params amount is shown again, and an unparsable amount
     * passes null to the formatter.
     */
    fun resetAmount(showZero: Boolean) {
        baseAmount = "0.0"
        netAmount = "0.0"
        surcharge = "0.0"

        if (showZero)
            merchantAmount.value =
                Utils.getFormattedAmount(0.0, applicationContext)
        else
            merchantAmount.value =
                Utils.getFormattedAmount(
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull(),
                    applicationContext
                )
    }

    /**
     * A null bin info is taken to mean the card does not support SI.
     */
    override fun onCardBinInfo(cardBinInfo: CardBinInfo?) {
        if (cardBinInfo == null) {
            siFlowLiveData.value = false
        } else {
            siFlowLiveData.value = cardBinInfo.isSiSupported
        }
    }

    /**
     * The amount goes back to the params amount only when the main layout or the bank sheet was
     * open and no reload is in progress.
     */
    fun resetSheetState() {
        if ((isMainLayoutShown || isBottomSheetBankShown) && !isReloadingState) {
            resetAmount(false)
        }
        selectedPaymentOption = null
        isMainLayoutShown = false
        isCancelTransactionShown = false
        isBottomSheetBankShown = false
        isBottomSheetCardShown = false
        isOfferSheetShown = false
    }

    /**
     * Sets the same value on all three progress LiveData values.
     */
    fun setProgressVisibility(show: Boolean) {
        showProgressBarLiveData.value = show
        progressVisibility.value = show
        progressBarContainerVisibility.value = show
    }

    /**
     * Runs only when ads are enabled and the response is a HashMap. Its "payuResponse" value must
     * be a JSON string, since it is cast to String and parsed with JSONObject, which throws on
     * input that is not JSON.
     */
    fun storeResponseId(response: Any?) {
        if (InternalConfig.isAdsEnabled && response is HashMap<*, *>) {
            val responseJson = JSONObject(response["payuResponse"] as String)
            if (responseJson.has("id") && responseJson.getString("id") != null) {
                userId.value = responseJson.getString("id")
            }
        }
    }

    /**
     * Calls lifeCycleOnDestroy on the instance getInstance returns, before fetching an instance
     * again to keep in otpParser.
     */
    fun initOtpParser(activity: ComponentActivity) {
        if (OtpParser.getInstance(activity) != null) {
            OtpParser.getInstance(activity)?.lifeCycleOnDestroy()
        }
        otpParser = OtpParser.getInstance(activity)
    }

    /**
     * Passing true leaves both the flags and the layout unchanged.
     */
    fun openUseOfferSheet(skip: Boolean) {
        if (!skip) {
            isUseOfferSheetShown = true
            isBottomSheetBankShown = false
            isMainLayoutShown = false
            isCancelTransactionShown = false
            isBottomSheetCardShown = false
            isOfferSheetShown = false
            isGlobalVaultSheetShown = false
            isOtherOptionsShown = false
            layoutId.value = R.layout.bottom_sheet_use_offer
        }
    }

    fun setScreenName(screenName: String) {
        this.screenName.value = screenName
    }

    companion object {

        /**
         * Builds the recommendation list with the unlock entry first and the recommended modes
         * after it. The unlock entry is added only when no token is stored and the quick options
         * are empty or hold only Sodexo, only a closed loop wallet, or a closed loop wallet
         * followed by Sodexo. The list is published only when moreOptionListHelper is not empty,
         * so a vault result that arrives before the more options are fetched is dropped.
         */
        @JvmStatic
        fun setGlobalVaultOptions(viewModel: PaymentViewModel, recommendedOptionsList: ArrayList<PaymentMode>?) {
            val gvRecommOptions = ArrayList<PaymentMode>()

            val globalVaultUnlockOption = PaymentMode().apply {
                this.name = viewModel.applicationContext.getString(R.string.unlock_saved_option)
                l1OptionSubText = viewModel.applicationContext.getString(R.string.view_your_saved)
                this.optionDetail = ArrayList<PaymentOption>().apply {
                    // A single empty PaymentOption is placed in optionDetail so that code reading
                    // the first option finds an entry.
                    add(PaymentOption())
                }

                isGlobalVaultPaymentMode = true
            }

            // The unlock option is offered only when there is no saved option other than Sodexo or closed loop wallet
            if (viewModel.quickOptionsList.value.isNullOrEmpty() ||
                (
                        viewModel.quickOptionsList.value?.size == 1 &&
                                viewModel.quickOptionsList.value?.get(0)
                                    ?.type == PaymentType.SODEXO
                        ) ||
                (
                        viewModel.quickOptionsList.value?.size == 1 &&
                                viewModel.quickOptionsList.value?.get(0)
                                    ?.type == PaymentType.CLOSED_LOOP_WALLET
                        ) ||
                (
                        viewModel.quickOptionsList.value?.size == 2
                                && viewModel.quickOptionsList.value?.get(0)
                            ?.type == PaymentType.CLOSED_LOOP_WALLET
                                && viewModel.quickOptionsList.value?.get(1)
                            ?.type == PaymentType.SODEXO
                        )
            ) {
                if (Utils.getGlobalVaultStoredUserToken(viewModel.applicationContext).first.isNullOrEmpty()) {
                    gvRecommOptions.add(globalVaultUnlockOption)
                }
            }

            if (recommendedOptionsList != null)
                gvRecommOptions.addAll(recommendedOptionsList)
            if (viewModel.moreOptionListHelper == null || viewModel.moreOptionListHelper?.isEmpty() == true)
                return
            viewModel.globalVaultRecommendationList.value = gvRecommOptions
        }

        /**
         * Starts a GvResendOtpTimer of 30000 ms and keeps it in resendOtpTimer, where other
         * methods can cancel it.
         */
        @JvmStatic
        fun startResendOtpTimer(viewModel: PaymentViewModel) {
            Log.d(viewModel.logTag, "showGlobalVaultResendOTPTimer")
            viewModel.resendOtpTimer = GvResendOtpTimer(30000L, viewModel).start()
        }
    }
}
