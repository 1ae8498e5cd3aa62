package com.payu.ui.view.activities

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageParam
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.GvResendOtpListener
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.SavedCardLookupListener

class CheckoutActivity : AppCompatActivity(),
    RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener,
    View.OnFocusChangeListener,
    OnValidateOfferListener {

    private var overlayView: View? = null
    private var verificationPhoneNumber: String? = null
    private var pendingPaymentId: String? = null
    private var bottomHintView: TextView? = null
    private var amountText: TextView? = null
    private var backButton: ImageView? = null
    private var savedCardOption: SavedCardOption? = null
    private var bottomViewLayout: RelativeLayout? = null
    private var cvvEditText2: EditText? = null
    private var headerText2: TextView? = null
    private var cardErrorText: TextView? = null
    private var loaderLayout: LinearLayout? = null
    private var footerLayout: LinearLayout? = null
    private var payButton: Button? = null
    private var cvvIcon: ImageView? = null
    private var bottomBarLayout: RelativeLayout? = null
    private var otpErrorText: TextView? = null
    private var otpResendText: TextView? = null
    private var checkoutViewModel: PaymentViewModel? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var toolbarLayoutText: TextView? = null
    private var appBarScale: Float = 0.toFloat()

    fun onBottomSheetCloseClicked(view: View?) {
        // The close event is published before the sheet is dismissed, so observers see the close
        // first.
        checkoutViewModel?.closeSheetEvent?.value = Event(true)
        dismissBottomSheet()
    }

    fun bindSavedCardOption(
        savedCardOption: SavedCardOption,
        view: View?
    ) {
        // Fetch card BIN details when SI params are set
        if (SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()
                ?.payUSIParams != null
        ) {
            checkoutViewModel?.let { vm ->
                val cardBin = savedCardOption.cardBinInfo?.binNumber!!
                SdkUiInitializer.getApiLayer()?.getCardBinInfo(cardBin, vm)
            }
        }
        cardErrorText = view?.findViewById(R.id.tv_card_error)
        bottomHintView = view?.findViewById(R.id.tv_consent_text)
        cardErrorText?.visibility = View.GONE
        bottomHintView?.visibility = View.GONE
        val tvBankName = view?.findViewById<TextView>(R.id.tvBankName)
        tvBankName?.let {
            it.text = checkoutViewModel?.selectedOption?.bankName
        }
        val tvCardType = view?.findViewById<TextView>(R.id.tvPaymentOption)
        tvCardType?.let {
            it.text = savedCardOption.cardBinInfo?.cardType?.typeName
        }
        val tvCardNumber = view?.findViewById<TextView>(R.id.tvPaymentOptionDetail)
        tvCardNumber?.let {
            it.text = Utils.getFormattedString(savedCardOption.cardNumber, savedCardOption.cardBinInfo?.cardScheme)
        }

        val imageParam =
            ImageParam(savedCardOption, true, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.getApiLayer()
            ?.getImageForPaymentOption(imageParam, PaymentOptionIconListener(view))

        payButton = view?.findViewById(R.id.btnPay)
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.getApiLayer()?.getConfig()?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.getApiLayer()?.getConfig()?.baseTextColor
        )
        bottomViewLayout = view?.findViewById(R.id.rlSavedCardBottomSheet)
        // The pay button starts disabled when this sheet is bound.
        ViewUtils.disableView(payButton)

        cvvEditText2 = view?.findViewById(R.id.etCvv)
        cvvEditText2?.requestFocus()

        loaderLayout = view?.findViewById(R.id.llOfferText)
        headerText2 = view?.findViewById(R.id.tvOfferText)

        checkoutViewModel?.let {
            // The offer sheet is shown only if an offer is selected, the issuing bank is known and
            // the offer covers this bank and scheme.
            if (Utils.isOfferSelected()) {
                val issuingBank = savedCardOption.cardBinInfo?.issuingBank
                if (issuingBank != null && Utils.isOfferAvailableForCards(
                        issuingBank,
                        savedCardOption.cardBinInfo?.cardScheme.toString()
                    ))
                    it.bottomSheetVisible.value = true
            }
        }

        // The offer header animates 500 ms later on this thread's looper, after the sheet views
        // above have been bound.
        Handler().postDelayed(
            { animateOfferHeader() }, 500
        )

        // CVV-less cards skip CVV entry; other cards get the scheme's CVV length
        checkoutViewModel?.let {
            // For cards that need a CVV, the scheme's CVV length is pushed to the view model.
            // CVV-less cards set resultShown instead.
            if (!Utils.isCvvLessCard(savedCardOption.cardBinInfo?.cardScheme)) {
                it.errorCodeLive.value = Utils.getCvvInputLength(savedCardOption.cardBinInfo?.cardScheme)
            } else {
                it.resultShown.value = true
            }
        }

        payButton?.setOnClickListener {
            if (ViewUtils.isInternetAvailable(applicationContext)) {
                // An empty CVV makes the click do nothing, with no error shown and no payment or
                // offer call.
                if (TextUtils.isEmpty(cvvEditText2?.text))
                    return@setOnClickListener
                // The entered CVV is stored on the option before offer validation and
                // authorization, which both read from this option.
                savedCardOption.cvv = cvvEditText2?.text.toString()
                ViewUtils.hideSoftKeyboardFromToken(this@CheckoutActivity, it)
                val category = Utils.getCategoryForOffer(savedCardOption.cardBinInfo?.cardType?.name)
                // With no offer category for the card type, offer validation is skipped but the
                // payment still goes ahead.
                if (category != null) {
                    SdkUiInitializer.getApiLayer()?.validateOfferDetails(
                        category,
                        null,
                        null,
                        savedCardOption.cardToken,
                        this
                    )
                }

                AnalyticsUtils.logMakePaymentEvent(
                    applicationContext,
                    savedCardOption,
                    null,
                    "Save Card"
                )

                checkoutViewModel?.let { vm ->

                    savedCardOption.cardBinInfo?.let { binInfo ->
                        if (binInfo.isDomestic) {
                            vm.authorizePayment(savedCardOption)
                        } else {
                            // International cards go through the lookup API first
                            vm.paymentInProgress = true
                            vm.offerLoading.value = true
                            vm.loading.value = true
                            vm.progressVisible.value = true
                            SdkUiInitializer.getApiLayer()?.callLookupApi(
                                savedCardOption,
                                SavedCardLookupListener(vm, savedCardOption)
                            )
                        }
                    }
                }
            } else {
                // When offline, the sheet is closed and a network receiver is registered, so no
                // payment call is made.
                this.dismissBottomSheet()
                NetworkManager.registerReceiver(applicationContext)
                ViewUtils.showSnackBar(
                    applicationContext.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    this
                )
            }
        }

        val imgViewToolTipCvv = view?.findViewById<ImageView>(R.id.ivToolTipCvv)
        cvvIcon = imgViewToolTipCvv
        cvvIcon?.setOnClickListener {
            dialog = CvvInfoDialog.newInstance(savedCardOption.cardBinInfo?.cardScheme)
            dialog?.show(
                supportFragmentManager,
                AppConstants.cardCvvInfo
            )
        }
        overlayView = view?.findViewById(R.id.transparentView)
        overlayView?.setOnClickListener(this)
        // The click handlers use the savedCardOption parameter they captured, not this field,
        // which is reset to null here.
        this.savedCardOption = null
        cvvEditText2?.onFocusChangeListener = this
    }

    fun onResendOtpClicked(view: View?) {
        otpErrorText?.text = ""
        otpResendText?.text = applicationContext?.getString(R.string.payu_resending_otp)
        // Both values must already be set before a resend click; either being null throws here.
        val viewModel = checkoutViewModel!!
        val phoneNumber = verificationPhoneNumber!!
        // At most three resends are allowed
        if (viewModel.resendOtpCount == 3) {
            // postValue delivers the error on a later main-thread pass rather than at once, unlike
            // the direct assignment below.
            viewModel.resendOtpError.postValue(viewModel.appContext.resources.getString(R.string.payu_resend_otp_exceed))
            viewModel.resendOtpState.value = 0
        } else {
            viewModel.resendOtpCount++
            val params = HashMap<String, String>()
            params["mobileNumber"] = phoneNumber
            params["uuid"] = viewModel.uuid
            SdkUiInitializer.getApiLayer()?.fetchQuickPay(
                GlobalVaultAPIsCommand.RESEND_OTP,
                params,
                GvResendOtpListener(viewModel)
            )
        }
        // Analytics are logged whether or not the resend limit was reached.
        val analyticsData = HashMap<String, Any>()
        AnalyticsUtils.logData(baseContext, "OTP authentication Resend Clicked", analyticsData)
        AnalyticsUtils.logEventNameForKibana(baseContext, "OTP authentication Resend Clicked")
    }

    fun bindSodexoCardOption(sodexoCardOption: SodexoCardOption, view: View?) {
        val tvBankName = view?.findViewById<TextView>(R.id.tvBankName)
        tvBankName?.let {
            it.text = checkoutViewModel?.selectedOption?.bankName
        }
        val tvCardType = view?.findViewById<TextView>(R.id.tvPaymentOption)
        tvCardType?.let {
            it.text = "FOOD CARD"
        }
        val tvCardNumber = view?.findViewById<TextView>(R.id.tvPaymentOptionDetail)
        tvCardNumber?.let {
            it.text = Utils.getFormattedString(
                sodexoCardOption.cardNumber,
                sodexoCardOption.cardBinInfo?.cardScheme
            )
        }
        val tvAmount = view?.findViewById<TextView>(R.id.tvAmount)
        tvAmount?.let {
            it.text = sodexoCardOption.balance
        }

        val imageParam =
            ImageParam(sodexoCardOption, true, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.getApiLayer()
            ?.getImageForPaymentOption(
                imageParam,
                PaymentOptionIconAltListener(view)
            )

        payButton = view?.findViewById(R.id.btnPay)
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.getApiLayer()?.getConfig()?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.getApiLayer()?.getConfig()?.baseTextColor
        )

        bottomViewLayout = view?.findViewById(R.id.rlSavedCardBottomSheet)

        // Sodexo cards go straight to authorization, with no CVV check and no offer validation.
        payButton?.setOnClickListener {
            if (ViewUtils.isInternetAvailable(applicationContext)) {
                AnalyticsUtils.logMakePaymentEvent(
                    applicationContext,
                    sodexoCardOption
                )
                checkoutViewModel?.authorizePayment(sodexoCardOption)
            } else {
                this.dismissBottomSheet()
                NetworkManager.registerReceiver(applicationContext)
                ViewUtils.showSnackBar(
                    applicationContext.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    this
                )
            }
        }

        overlayView = view?.findViewById(R.id.transparentView)
        overlayView?.setOnClickListener(this)
        this.savedCardOption = null
    }

}
