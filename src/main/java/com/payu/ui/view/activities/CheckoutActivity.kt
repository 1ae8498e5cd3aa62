/*
 * Runs the checkout screen. It shows a collapsing header with the amount and merchant branding,
 * and a fragment area for payment options. One rounded bottom sheet is reused for saved cards, UPI
 * and wallet pay, offers, order details, a cancel dialog, global vault phone and OTP verification,
 * and account actions. onCreate binds the views, builds the PaymentViewModel and AdsViewModel,
 * restores any chosen payment from the saved state and registers the observers; a posted refresh
 * then fetches config, payment options and offers. After that, LiveData on the view model drives
 * the screen: a layoutId value opens the sheet, and getInflatedView picks what to bind from the
 * view model's sheet flags and this activity's fields. The companion functions serve as observers
 * and click handlers and reach back into the activity's public fields, so those fields are the
 * state the two halves share.
 */
package com.payu.ui.view.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.AdsPayuIdDetailsModel
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.WalletOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OrderDetailsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.SnackBarModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.HexColorValidator
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.BanksListFragment
import com.payu.ui.viewmodel.AdsViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.GvResendOtpListener
import com.payu.ui.viewmodel.GvSendOtpListener
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.SavedCardLookupListener
import com.payu.ui.viewmodel.SmsOtpListener
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.HashMap
import java.util.Stack
import kotlin.math.roundToInt

/**
 * The activity is its own bottom sheet listener, click listener, focus listener and offer
 * validation listener. Sheet inflation and close, header and menu taps, CVV focus and offer
 * validation replies all arrive in methods of this class.
 */
class CheckoutActivity : AppCompatActivity(), RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    /**
     * Elapsed-realtime stamp of the last accepted tap in onPayByClicked. A tap within 1000 ms of
     * it is dropped: with 5000 stored, a tap at 5600 is ignored and a tap at 6000 goes through.
     */
    var lastClickTime: Long = 0
    var toolbarDetailsLayout: LinearLayout? = null
    /**
     * Cart lines read from the config in onCreate. populateTransactionViews shows the order list
     * only when this holds entries.
     */
    var orderDetailsList: ArrayList<OrderDetails>? = null
    /**
     * Filled from InternalConfig.payuOfferArrayList by onOffersFetched. While the header is
     * expanded, updateAppBarState shows the offer menu text and arrow only if this is non-empty.
     */
    var offerInfoList: ArrayList<OfferInfo>? = null
    /**
     * Listener that onOverlayVisibilityChanged attaches while the overlay is visible. It is
     * removed from contentLayout when the overlay hides, and onDestroy removes it from
     * bottomViewLayout.
     */
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var logoImageView: ImageView? = null
    var orderDetailsArrowIcon: ImageView? = null
    var amountTextView: TextView? = null
    var toolbarAmountText: TextView? = null
    var viewDetailsText: TextView? = null
    var otpInputLayout: LinearLayout? = null
    var otpMessageText: TextView? = null
    var otpErrorText: TextView? = null
    var resendOtpText: TextView? = null
    var orderDetailsArrow: ImageView? = null
    var adsViewModel: AdsViewModel? = null
    var collapsingHeaderLayout: RelativeLayout? = null
    var toolbarBackgroundLayout: RelativeLayout? = null
    var footerLayout: LinearLayout? = null
    /**
     * Package name of the chosen UPI app, restored from the "packagename" key. getInflatedView
     * copies it into the UPIOption it rebuilds.
     */
    var upiPackageName: String? = null
    var otpEditText: EditText? = null
    var progressBar: ProgressBar? = null
    var otpTimerText: TextView? = null
    /**
     * Created in setupViewModels and handed to the API layer as its listener. Almost every handler
     * reads or writes its LiveData and sheet flags, so calls made before setupViewModels find it
     * null and skip their work.
     */
    var checkoutViewModel: PaymentViewModel? = null
    var otpProgressBar: ProgressBar? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var phoneTextView: TextView? = null
    var toolbarIcon: ImageView? = null
    var changeNumberText: TextView? = null
    var titleTextView: TextView? = null
    var phoneInputLayout: LinearLayout? = null
    /**
     * Merchant name last set by updateToolbarTitle. updateAppBarState shows it alone while
     * expanded, and followed by the amount text while collapsed.
     */
    var toolbarTitle: String? = null
    var phoneErrorText: TextView? = null
    var merchantLogoView: ImageView? = null
    var gvContainer: RelativeLayout? = null
    var offerIcon: ImageView? = null
    var hintTextView: TextView? = null
    var savedCardOfferLayout: LinearLayout? = null
    var gvOtpErrorText: TextView? = null
    var offersTextView: TextView? = null
    var phoneEditText: EditText? = null
    /**
     * Full merchant logo size in pixels, read from the logo height dimension in setupToolbar.
     * applyScrollProgress shrinks the logo from this value and restores it at progress 0.
     */
    var appBarScale = 0f
    var cvvIcon: ImageView? = null
    var checkoutLayout: RelativeLayout? = null
    var appBarLayout: AppBarLayout? = null
    var progressDialog: ProgressDialog? = null
    /**
     * The sheet in use. showBottomSheet replaces it on every open. getInflatedView adopts the
     * inflating sheet only while this is null. dismissBottomSheet and the child transaction in
     * setupOffersBottomSheet act on this reference.
     */
    var bottomSheet: RoundedCornerBottomSheet? = null
    var bottomSheetView: View? = null
    var gvPhoneEditText: EditText? = null
    var verifyButton: Button? = null
    var gvClearPhoneIcon: ImageView? = null
    var orderDetailsLayout: LinearLayout? = null
    var overlayView: View? = null
    var contentLayout: RelativeLayout? = null
    /**
     * Saved card rebuilt from the saved state in onCreate. getInflatedView binds it ahead of all
     * other cases, and bindSavedCardOption clears it, so the restore is bound once.
     */
    var savedCardOption: SavedCardOption? = null
    /**
     * Wallet phone number restored from the "phonenumber" key. getInflatedView copies it into the
     * WalletOption it rebuilds.
     */
    var walletPhoneNumber: String? = null
    var payResult: String? = null
    /**
     * Set when the saved state held a chosen payment or card. getInflatedView binds
     * selectedPaymentOption only while this is true, and no code here sets it back to false.
     */
    var hasSelectedPayment = false
    /**
     * The payment choice held by the activity, set by onPaymentOptionSelected or restored from the
     * saved state. Offer validation replies, the use-offer sheet's pay button and closeEvent all
     * pay with this value. getInflatedView clears it after the restored UPI or wallet case has
     * bound it.
     */
    var selectedPaymentOption: PaymentOption? = null
    /**
     * Read from the payment params when the activity object is constructed, so the !! throws at
     * construction if no phone was set.
     */
    var userPhone: String = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone!!
    /**
     * Models of the fragments shown, pushed by onFragmentModelChanged. handleBack pops one when it
     * removes the "ReplacedFragment" fragment, and passes the stack to the view model for back
     * navigation.
     */
    var fragmentStack = Stack<FragmentModel?>()
    /**
     * Gate checked first in getInflatedView. showBottomSheet sets it before each show. After
     * recreation it comes from the saved "isBottomSheetVisible" flag, so a restored sheet saved as
     * not visible is dismissed as soon as it inflates.
     */
    var bottomSheetShown = false
    /**
     * Consent and card error views of the saved card sheet. bindSavedCardOption binds and hides
     * them, and handleBottomSheetClose hides them again.
     */
    var bottomHintView: TextView? = null
    var cardErrorText: TextView? = null
    /**
     * The view of the last inflated sheet, set in getInflatedView. The card, pay button and OTP
     * observers bind into this view, so they need a sheet to have inflated first.
     */
    var rootView: View? = null
    /**
     * Analytics screen name taken from the screenName LiveData. It is passed with the order, offer
     * and back-button click events.
     */
    var screenName: String? = null
    var totalAmount: String? = null
    var toolbarLogo: ImageView? = null
    /**
     * Shown for "DynamicFragment" models and hidden for all others in onFragmentModelChanged.
     */
    var dynamicFragmentLayout: RelativeLayout? = null
    var bottomBarLayout: RelativeLayout? = null
    var offerMenuText: TextView? = null
    var offerAndOrderDetailsLayout: LinearLayout? = null
    var bottomViewLayout: RelativeLayout? = null
    var bottomAdsLayout: RelativeLayout? = null
    var footerLogoIcon: ImageView? = null
    var offerArrowIcon: ImageView? = null
    var privacyPolicyText: TextView? = null
    var otpVerifyErrorText: TextView? = null
    var orderDetailsText: TextView? = null
    var otpContainer: RelativeLayout? = null
    var otpLayout: LinearLayout? = null
    var collapsedOrderIcon: ImageView? = null
    var adsBannerView: ImageView? = null
    var orderIcon: ImageView? = null
    var orderText: TextView? = null
    var offerText: TextView? = null
    var resendOtpTimerText: TextView? = null
    var progressBar2: ProgressBar? = null
    var offerTextView: TextView? = null
    var merchantLogoImage: ImageView? = null
    var sodexoCardIcon: ImageView? = null
    var cardTypeIcon: ImageView? = null
    var offerContainer: RelativeLayout? = null
    /**
     * Pay button of whichever card sheet was bound last, the saved card sheet or the
     * SodexoCardOption sheet. updatePayButtonState enables or disables this reference, so it
     * follows the latest bind.
     */
    var payNowButton: Button? = null
    var orderInfoLayout: LinearLayout? = null
    /**
     * Phone number in the global vault field, kept up to date by the watcher in bindGvViews.
     * onSendOtpClick validates it, and the resend and verify calls send it.
     */
    var verificationPhoneNumber: String? = null
    var appBarLayout2: AppBarLayout? = null
    var subtitleText: TextView? = null
    var headerTextView: TextView? = null
    var payButton: Button? = null
    var userTokenId: String? = null
    /**
     * CVV field of the saved card sheet. applyCvvLength limits its length, the pay tap reads it,
     * onFocusChange reacts to its focus and updateCvvBackground sets its background.
     */
    var cvvEditText2: EditText? = null
    var gvOtpInfoText: TextView? = null
    var savedCardOfferText: TextView? = null
    var bottomView: RelativeLayout? = null
    var containerLayout: LinearLayout? = null
    var otpResendText: TextView? = null
    var toolbarLayoutText: TextView? = null
    /**
     * CVV info dialog created from the CVV icon in bindSavedCardOption. Each tap on the icon
     * builds a new instance.
     */
    var dialog: CvvInfoDialog? = null

    @JvmField
    var resendOtpBtn: TextView? = null

    @JvmField
    var otpErrorTV: TextView? = null

    @JvmField
    var otpErrorTextView: TextView? = null

    @JvmField
    var otpVerificationLimitErrorTextView: TextView? = null

    @JvmField
    var textView: TextView? = null

    @JvmField
    var dimension: Float = 0f

    @JvmField
    var relativeLayout: RelativeLayout? = null

    /**
     * Shows a non-cancelable please-wait dialog for true and dismisses it for false. The dialog is
     * built lazily, and its accent tint is applied only when it is built. dismissProgressDialog
     * drops the reference, so the next true builds a fresh dialog, while a dialog that still
     * exists but is hidden is shown again as it is.
     */
    fun toggleProgressDialog(show: Boolean) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this)
                progressDialog?.apply {
                    setMessage(getString(R.string.payu_please_wait))
                    setCancelable(false)
                    show()
                }
                ViewUtils.changeProgressDialog(
                    progressDialog!!,
                    SdkUiInitializer.apiLayer?.config?.primaryColorAccent
                )
            } else {
                progressDialog?.show()
            }
        } else {
            dismissProgressDialog()
        }
    }

    /**
     * Observer of paymentCompleteBoolean. True closes any wait dialog and finishes the activity;
     * false leaves the screen as it is.
     */
    fun onFlowComplete(isCompleted: Boolean) {
        if (isCompleted) {
            dismissProgressDialog()
            finish()
        }
    }
    /**
     * Builds the payment view model through ViewModelFactory with an empty options map. It lets
     * the view model start its OTP parser on this activity, and connects the view model to the API
     * layer in both listener roles. onCreate calls this before restoring state into
     * checkoutViewModel and before observeViewModel, which both need the instance.
     */
    fun setupViewModels() {
        val options: HashMap<String, Any> = HashMap()
        val viewModelFactory = ViewModelFactory(application, options)
        checkoutViewModel = ViewModelProvider(this, viewModelFactory)
            .get(PaymentViewModel::class.java)
        checkoutViewModel?.initOtpParser(this)
        SdkUiInitializer.apiLayer?.connectListener(
            this,
            checkoutViewModel,
            checkoutViewModel
        )
        // The refresh is posted on the main thread, so it starts only after onCreate has returned
        // and observeViewModel has registered its observers. Results of the config, options and
        // offers fetches then have handlers to reach.
        Handler().postDelayed({
            refreshCheckoutData(this)
        }, 200)

        // The ads view model comes from the default provider factory, unlike the payment view
        // model above.
        adsViewModel = ViewModelProvider(this).get(AdsViewModel::class.java)
    }
    /* =========================================================
       Bottom Sheet Callbacks
       ========================================================= */

    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        // Dismiss the sheet if it is not supposed to be shown
        if (!bottomSheetShown) {
            roundedCornerBottomSheet.dismiss()
            return
        }

        // rootView is set before any case below writes LiveData. The card and pay button observers
        // bind into rootView as soon as a value is set, so they need this view already in place.
        rootView = view

        // The branches are tried in order and only the first that matches runs: a restored saved
        // card, then a restored UPI or wallet choice, then the view model's sheet flags from the
        // main layout down. A sheet that inflates with none of these set gets no bindings.
        when {
            /* -------------------------------------------------
                Case 1: Saved card flow
               ------------------------------------------------- */
            savedCardOption != null -> {
                // The inflating sheet is adopted only when no sheet reference is held yet.
                // showBottomSheet normally stores the sheet before it inflates.
                if (this.bottomSheet == null) {
                    this.bottomSheet = roundedCornerBottomSheet
                }
                bindSavedCardOption(savedCardOption!!, view)
            }

            /* -------------------------------------------------
                Case 2: UPI / Wallet Pay Flow
               ------------------------------------------------- */
            selectedPaymentOption != null && hasSelectedPayment -> {
                if (this.bottomSheet == null) {
                    this.bottomSheet = roundedCornerBottomSheet
                }

                // Only UPI and wallet choices are rebuilt here. A restored option of any other
                // type binds nothing, but selectedPaymentOption is still cleared below.
                when (selectedPaymentOption?.paymentType) {
                    PaymentType.UPI -> {
                        // The parcelled option is rebuilt as its concrete type, so the pay button
                        // receives a UPIOption that carries the package name.
                        val upiPaymentOption = UPIOption().apply {
                            copyPaymentOptionDetails(this, selectedPaymentOption!!)
                            // upiPackageName must be non-null whenever a UPI option is selected,
                            // or this throws. The wallet branch below needs walletPhoneNumber in
                            // the same way.
                            packageName = upiPackageName!!
                        }
                        bindPayButton(upiPaymentOption, view)
                    }

                    PaymentType.WALLET -> {
                        // The same rebuild for a wallet choice, carrying the wallet phone number.
                        val walletOption = WalletOption().apply {
                            copyPaymentOptionDetails(this, selectedPaymentOption!!)
                            phoneNumber = walletPhoneNumber!!
                        }
                        bindPayButton(walletOption, view)
                    }

                    else -> {
                        // No-op
                    }
                }

                // Reset after use
                selectedPaymentOption = null
            }

            /* -------------------------------------------------
                Case 3: Sheet state kept in the view model
               ------------------------------------------------- */
            checkoutViewModel?.isMainLayoutShown == true -> {
                // The main sheet is not bound directly. The option is written to a LiveData whose
                // observer binds rootView, and the amount is updated with the card's additional
                // charge and GST.
                val selectedOption = checkoutViewModel?.selectedPaymentOption
                if (selectedOption is SodexoCardOption) {
                    checkoutViewModel?.sodexoSavedcardDetails?.value = selectedOption
                    checkoutViewModel?.updateAmountWithCharge(
                        selectedOption.cardBinInfo?.additionalCharge,
                        selectedOption.cardBinInfo?.gst
                    )
                } else {
                    // Any option that is neither a SodexoCardOption nor a SavedCardOption casts to
                    // null here. The saveCardOptionData observer skips null, and the amount update
                    // then gets null charge and GST.
                    val savedOption = selectedOption as? SavedCardOption
                    checkoutViewModel?.saveCardOptionData?.value = savedOption
                    checkoutViewModel?.updateAmountWithCharge(
                        savedOption?.cardBinInfo?.additionalCharge,
                        savedOption?.cardBinInfo?.gst
                    )
                }
            }

            // Cancel-transaction dialog: wires its No and Yes buttons.
            checkoutViewModel?.isCancelTransactionShown == true -> {
                bindDialogButtons(view)
            }

            checkoutViewModel?.isBottomSheetBankShown == true -> {
                // The bank sheet writes the view model's current option again. Its observer,
                // onPaymentOptionSelected, stores it in selectedPaymentOption and binds the pay
                // button.
                checkoutViewModel?.selectedPaymentOptionLiveData?.value = checkoutViewModel?.selectedPaymentOption
                checkoutViewModel?.updateAmountWithCharge(
                    checkoutViewModel?.selectedPaymentOption?.additionalCharge,
                    checkoutViewModel?.selectedPaymentOption?.gst
                )
            }

            // Order details sheet, opened from the order details tap in onClick.
            checkoutViewModel?.isBottomSheetCardShown == true -> {
                populateTransactionViews(view)
            }

            // Use-offer sheet. onSaveInstanceState saves this sheet as not visible, so after
            // recreation it is dismissed instead of rebound.
            checkoutViewModel?.isUseOfferSheetShown == true -> {
                setBottomSheetClickListeners(view)
            }

            checkoutViewModel?.isOfferSheetShown == true -> {
                setupOffersBottomSheet(view)
                checkoutViewModel?.updateAmountWithCharge(
                    checkoutViewModel?.selectedPaymentOption?.additionalCharge,
                    checkoutViewModel?.selectedPaymentOption?.gst
                )
            }

            // Global vault sheet. The OTP step is shown if otpVisible already holds true, and the
            // phone number step otherwise.
            checkoutViewModel?.isGlobalVaultSheetShown == true -> {
                bindGvViews(view)
                setUpOtpLayout(view, checkoutViewModel?.otpVisible?.value == true)
            }

            // Account actions sheet.
            checkoutViewModel?.isOtherOptionsShown == true -> {
                bindAccountViews(view)
            }
        }
    }

    /**
     * Runs when the sheet closes. It hides the keyboard, hides the saved card error and consent
     * views so they start hidden on the next bind, and resets the sheet state in the view model.
     */
    override fun handleBottomSheetClose() {
        // Hide the keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        cardErrorText?.visibility = View.GONE
        bottomHintView?.visibility = View.GONE

        checkoutViewModel?.apply {
            resetSheetState()
        }
    }

    /**
     * Both the back key and the toolbar up arrow go through handleBack. It may only pop a
     * fragment, or finish the activity when the back stack is empty.
     */
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * One handler for the header, the footer, the order and offer menu views, the overlay and the
     * privacy link. The view id picks the action.
     */
    override fun onClick(v: View?) {
        // Ignore clicks that follow each other too quickly
        if (MultipleClickHandler.isSafeOnClickListener()) {
            when (v?.id) {

                // Taps on the header, toolbar or footer bar only clear the search focus and hide
                // any tooltip.
                R.id.collapsing_toolbar, R.id.anim_toolbar, R.id.rl_bottom_bar -> {
                    ViewUtils.clearFocusFromSearchView(this@CheckoutActivity)
                    ViewUtils.hideToolTip()
                }
                // Tapping the payment footer or the overlay writes both LiveData values. Their
                // observers hide the overlay (onOverlayVisibilityChanged) and the tooltip
                // (handleHideToolTip).
                R.id.llPaymentSection, R.id.transparentView -> {
                    checkoutViewModel?.apply {
                        isSnackBarShownLive.value = false
                        isSheetClosedLiveData.value = true
                    }
                }

                R.id.llOrderDetails,
                R.id.ivOrderDetailsCollapsed -> {
                    // screenName must be set before the order details can be opened, or this
                    // throws. The offer-details click below needs it in the same way.
                    AnalyticsUtils.logCheckoutViewDetailsCTAClickEvent(applicationContext, "Amount Info", screenName!!)
                    // Only isBottomSheetCardShown is left true, so getInflatedView takes the order
                    // details branch. The flags are set before layoutId, whose observer then opens
                    // the sheet.
                    checkoutViewModel?.apply {
                        // A true sdkProgressDialog reaches hideKeyboardOnRequest, which hides the
                        // keyboard before the sheet opens.
                        sdkProgressDialog.value = true

                        isMainLayoutShown = false
                        isCancelTransactionShown = false
                        isBottomSheetBankShown = false
                        isOfferSheetShown = false
                        isBottomSheetCardShown = true
                        isUseOfferSheetShown = false
                        isGlobalVaultSheetShown = false
                        isOtherOptionsShown = false
                        layoutId.value = R.layout.order_details_bottom_sheet_layout
                    }
                }

                R.id.tvOffer, R.id.ivOfferDetails, R.id.llOfferAndOrderDetails -> {
                    AnalyticsUtils.logCheckoutOfferDetailsCTAClickEvent(applicationContext, "Offers Info", screenName!!)
                    // Which offer view opens is decided by showOfferDetails in the view model.
                    checkoutViewModel?.apply { showOfferDetails() }
                }

                R.id.tvPrivacyPolicy -> {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.example/privacy-policy"))
                    // The intent starts only if some activity resolves it. A device without a
                    // browser then gets no response to the tap, instead of an exception from
                    // startActivity.
                    val packageManager: PackageManager? = this@CheckoutActivity.getPackageManager()
                    packageManager?.let {
                        if (browserIntent.resolveActivity(it) != null) {
                            startActivity(browserIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * The order of steps matters here. Views are bound and initViews runs before setupViewModels;
     * the view model exists before saved state is written into it; observeViewModel runs last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw the status bar background in the primary dark colour
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.one_payu_colorPrimaryDark)
        // The theme is applied before setContentView, so the inflated layout picks it up.
        setTheme(R.style.OnePayuTheme)
        setContentView(R.layout.activity_checkout_collapsing)
        bottomBarLayout = findViewById(R.id.rl_bottom_bar)
        footerLayout = findViewById(R.id.llPaymentSection)
        val bottomView = findViewById<RelativeLayout>(R.id.rl_bottom_view)
        orderDetailsLayout = findViewById(R.id.llOrderDetails)
        bottomAdsLayout = findViewById(R.id.rl_bottom_ads)
        checkoutLayout = findViewById(R.id.rlCheckout)
        footerLogoIcon = bottomBarLayout?.findViewById(R.id.ivPayuLogo)
        privacyPolicyText = bottomBarLayout?.findViewById(R.id.tvPrivacyPolicy)
        orderDetailsText = orderDetailsLayout?.findViewById(R.id.tv_order_details)
        orderDetailsArrow = orderDetailsLayout?.findViewById(R.id.ivOrderDetails)
        val payButtonLayout = findViewById<RelativeLayout>(R.id.btnPaylayout)
        dynamicFragmentLayout = findViewById(R.id.rlfragment)
        adsBannerView = bottomAdsLayout?.findViewById(R.id.tv_ads_banner)
        bottomBarLayout?.setOnClickListener(this)
        footerLayout?.setOnClickListener(this)
        // The scroll view clips its content to its outline.
        findViewById<NestedScrollView>(R.id.scrollViewActivity)?.apply {
            clipToOutline = true
        }
        orderDetailsLayout?.setOnClickListener(this)
        // Tint the footer logo and privacy policy text white on a dark primary colour and black
        // on a light one, so they stay readable.
        if (ViewUtils.isDarkColor(ViewUtils.getComputedColor(this, R.color.one_payu_colorPrimary))) {
            footerLogoIcon?.setColorFilter(resources.getColor(R.color.payu_color_ffffff), PorterDuff.Mode.SRC_IN)
            privacyPolicyText?.setTextColor(resources.getColor(R.color.payu_color_ffffff))
        } else {
            footerLogoIcon?.setColorFilter(resources.getColor(R.color.payu_color_000000), PorterDuff.Mode.SRC_IN)
            privacyPolicyText?.setTextColor(resources.getColor(R.color.payu_color_000000))
        }
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.clCheckout)
        appBarLayout = findViewById(R.id.appbar)
        privacyPolicyText?.setOnClickListener(this)
        initViews()
        setupViewModels()
        orderDetailsText?.setTextColor(ContextCompat.getColor(this, R.color.one_payu_baseTextColor))
        orderDetailsText?.alpha = 0.8f
        orderDetailsArrow?.setColorFilter(ContextCompat.getColor(applicationContext, R.color.one_payu_baseTextColor), PorterDuff.Mode.SRC_IN)
        orderDetailsArrow?.alpha = 0.8f
        // The cart list is read once, when the activity is created.
        orderDetailsList = SdkUiInitializer.apiLayer?.config?.cartDetails

        //order details
        orderDetailsLayout?.setVisibility(View.VISIBLE)

        // getBoolean returns false for a missing key, so on any recreation bottomSheetShown takes
        // the saved flag or false. getInflatedView then dismisses a restored sheet that was not
        // marked visible.
        if(savedInstanceState?.getBoolean("isBottomSheetVisible") != null) {
            bottomSheetShown = savedInstanceState.getBoolean("isBottomSheetVisible")
        }
        // A parcelled PaymentOption means a payment was chosen before recreation. upiPackageName
        // and walletPhoneNumber come back from the keys onSaveInstanceState writes for a UPI
        // package name and a wallet phone number.
        if(savedInstanceState?.getParcelable<PaymentOption>("paymentOption") != null) {
            // hasSelectedPayment lets getInflatedView rebuild and bind this option when the
            // restored sheet inflates.
            hasSelectedPayment = true
            selectedPaymentOption = savedInstanceState.getParcelable("paymentOption")
            if (savedInstanceState.get("packagename") != null) {
                upiPackageName = savedInstanceState.getString("packagename")
            }
            if (savedInstanceState.get("phonenumber") != null) {
                walletPhoneNumber = savedInstanceState.getString("phonenumber")
            }
        }

        // A "cardToken" key means the view model's selected option was a SavedCardOption when the
        // state was saved. The card is rebuilt field by field from the keys onSaveInstanceState
        // wrote, and each missing key leaves that field unset here.
        if (savedInstanceState?.getString("cardToken") != null) {
            hasSelectedPayment = true
            savedCardOption = SavedCardOption()
            // Only the scheme and type of the BIN info are restored. No other BIN field, such as
            // the BIN number or issuing bank, is written here.
            var cardBinInfo = CardBinInfo()
            savedCardOption?.cardToken = savedInstanceState.getString("cardToken")!!
            if (savedInstanceState.getString("nameOnCard") != null) {
                savedCardOption?.nameOnCard = savedInstanceState.getString("nameOnCard")!!
            }
            if (savedInstanceState.getString("cardAlias") != null) {
                savedCardOption?.cardAlias = savedInstanceState.getString("cardAlias")!!
            }
            if (savedInstanceState.getParcelable<Bitmap>("drawable") != null) {
                savedCardOption?.drawable = savedInstanceState.getParcelable<Bitmap>("drawable")!!
            }
            if (savedInstanceState.getString("cardNumber") != null) {
                savedCardOption?.cardNumber = savedInstanceState.getString("cardNumber")!!
            }
            if (savedInstanceState.getString("bankName") != null) {
                savedCardOption?.bankName = savedInstanceState.getString("bankName")!!
            }
            if (savedInstanceState.get("paymentType") != null) {
                val paymentType = savedInstanceState.getSerializable("paymentType") as PaymentType
                savedCardOption?.paymentType = paymentType
            }

            if (savedInstanceState.get("cardScheme") != null) {
                val cardSchemeInfo =
                    savedInstanceState.getSerializable("cardScheme") as CardScheme
                cardBinInfo.cardScheme = cardSchemeInfo
            }
            if (savedInstanceState.get("cardType") != null) {
                val cardTypeInfo =
                    savedInstanceState.getSerializable("cardType") as CardType
                cardBinInfo.cardType = cardTypeInfo
            }

            savedCardOption?.cardBinInfo = cardBinInfo
            // The rebuilt card becomes the view model's selected option. getInflatedView's
            // main-sheet case and bindSavedCardOption read the bank name and card from it.
            checkoutViewModel?.selectedPaymentOption = savedCardOption
        }

        //observe the viewmodel.

        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.payu_checkout_menu, menu)
        return true
    }

    /**
     * Releases shared state. It resets the API layer, hides any ViewUtils progress dialog,
     * unregisters the network receiver registered by offline pay taps, and removes the layout
     * listener from bottomViewLayout.
     */
    public override fun onDestroy() {
        super.onDestroy()
        SdkUiInitializer.apiLayer?.reset()
        ViewUtils.hideProgressDialog()
        NetworkManager.unRegisterReceiver(applicationContext)
        ViewUtils.removeViewTreeListener(globalLayoutListener, bottomViewLayout)

    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.etCvv -> {
                if(hasFocus) {
                    // cvvBackgroundRes carries a drawable resource id here: the highlighted field
                    // background shown while the CVV field has focus.
                    checkoutViewModel?.cvvBackgroundRes?.value = R.drawable.payu_rounded_corner_image_for_edittext_highlighted
                }
            }
        }
    }

    /**
     * Home runs handleBack, and the item is still passed to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Binds the custom menu item's action view, which holds the collapsed-header offer text, arrow
     * and order icon. These fields stay null until the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.findItem(R.id.payu_custom_menu)
        val view = menuItem?.actionView
        offerMenuText = view?.findViewById(R.id.tvOffer)
        collapsedOrderIcon = view?.findViewById(R.id.ivOrderDetailsCollapsed)
        offerArrowIcon = view?.findViewById(R.id.ivOfferDetails)
        // The offer arrow plays the shake animation with a DelayedAnimationListener attached.
        val animation = AnimationSet(true)
        animation.addAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        animation.setAnimationListener(DelayedAnimationListener(this, animation))
        offerArrowIcon?.startAnimation(animation)
        collapsedOrderIcon?.setColorFilter(ContextCompat.getColor(applicationContext, R.color.one_payu_baseTextColor), PorterDuff.Mode.SRC_IN)
        collapsedOrderIcon?.visibility = View.VISIBLE
        offerAndOrderDetailsLayout = view?.findViewById(R.id.llOfferAndOrderDetails)
        offerMenuText?.setOnClickListener(this)
        collapsedOrderIcon?.setOnClickListener(this)
        offerArrowIcon?.setOnClickListener(this)
        offerAndOrderDetailsLayout?.setOnClickListener(this)
        // Returning true lets the menu be displayed.
        return true
    }

    /**
     * Writes three groups of keys that onCreate reads back: the sheet visibility flag; the view
     * model's selected SavedCardOption, field by field; and the activity's selectedPaymentOption
     * as a parcel with its UPI package name or wallet phone number.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A sheet counts as visible when the fragment tagged "bottomSheetFragment" by
        // showBottomSheet exists, except for the use-offer sheet, which is saved as not visible.
        if (supportFragmentManager.findFragmentByTag("bottomSheetFragment") != null) {
            if(checkoutViewModel != null) {
                if (checkoutViewModel!!.isUseOfferSheetShown) {
                    outState.putBoolean("isBottomSheetVisible", false)
                } else {
                    outState.putBoolean("isBottomSheetVisible", true)
                }
            } else {
                outState.putBoolean("isBottomSheetVisible", true)
            }
        } else {
            outState.putBoolean("isBottomSheetVisible", false)
        }
        if (checkoutViewModel?.selectedPaymentOption != null) {
            outState.putString("name", checkoutViewModel?.selectedPaymentOption?.bankName)
            outState.putBoolean("isPaymentDown", checkoutViewModel?.selectedPaymentOption?.isBankDown!!)
        }

        // Only a SavedCardOption is written this way, and onCreate recognizes it by the
        // "cardToken" key.
        if (checkoutViewModel?.selectedPaymentOption != null && checkoutViewModel?.selectedPaymentOption is SavedCardOption) {
            outState.putString("cardToken",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).cardToken)
            outState.putString(
                "nameOnCard",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).nameOnCard
            )
            outState.putString(
                "cardAlias",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).cardAlias
            )
            outState.putString(
                "bankName",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).bankName
            )
            outState.putString(
                "cardNumber",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).cardNumber
            )
            outState.putSerializable(
                "cardScheme",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).cardBinInfo
                    ?.cardScheme
            )
            outState.putSerializable(
                "cardType",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).cardBinInfo
                    ?.cardType
            )
            outState.putSerializable(
                "paymentType",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).paymentType
            )
            // The card logo bitmap is saved as a parcelable, so the restored card keeps its
            // drawable.
            outState.putParcelable(
                "drawable",
                (checkoutViewModel?.selectedPaymentOption as SavedCardOption).drawable
            )
        }

        // This is the activity's own choice, which can differ from the view model's selected
        // option written above.
        if(selectedPaymentOption != null){
            outState.putParcelable("paymentOption", selectedPaymentOption)
            if(selectedPaymentOption is UPIOption) {
                outState.putString("packagename", (selectedPaymentOption as UPIOption).packageName)
            }
            if(selectedPaymentOption is WalletOption){
                outState.putString("phonenumber", (selectedPaymentOption as WalletOption).phoneNumber)
            }
        }

    }

    public override fun onStop() {
        super.onStop()
        println("Jordan onStop called")
        // The soft keyboard is hidden each time the activity stops.
        ViewUtils.hideSoftKeyboard(this)
    }

    /**
     *  Called with the result of validating an offer for the selected payment option.
     */
    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        // A null reply or one with isValid true goes on to payment; isValid false or null ends the
        // flow here with no message. The payment uses the activity's selectedPaymentOption, and
        // while that field is null nothing is logged or paid.
        if(validateOfferInfo == null || validateOfferInfo.isValid == true) {
            selectedPaymentOption?.let {
                AnalyticsUtils.logMakePaymentEvent(applicationContext, it)
            }
            selectedPaymentOption?.let {
                checkoutViewModel?.initiatePayment(it)
            }
        }
    }

    /**
     * Registers the screen observers with this activity as lifecycle owner, so LiveData delivers
     * values only while the activity is at least started and drops the observers when it is
     * destroyed. Observers that bind a sheet work on rootView.
     */
    fun observeViewModel() {
        // Navigation requests from the view model. A null model is skipped.
        checkoutViewModel?.fragmentNavigation?.observe(this) { it?.let { model -> onFragmentModelChanged(model) } }
        checkoutViewModel?.alertMessage?.observe(this) { showSnackBarEvent(it) }
        checkoutViewModel?.merchantAmount?.observe(this) { updateTitleText(this, it) }
        checkoutViewModel?.merchantName?.observe(this) { updateToolbarTitle(this, it) }
        checkoutViewModel?.merchantLogoDrawable?.observe(this) { it?.let { logo -> loadMerchantLogo(this, logo) } }
        // Each layoutId value opens a new sheet through showBottomSheet.
        checkoutViewModel?.layoutId?.observe(this) { showBottomSheet(this, it) }
        checkoutViewModel?.progressDialog?.observe(this) { toggleProgressDialog(it) }
        checkoutViewModel?.hashErrorLiveData?.observe(this) { it?.let { error -> onErrorResponse(error) } }
        checkoutViewModel?.paymentCompleteBoolean?.observe(this) { onFlowComplete(it) }
        checkoutViewModel?.dismissSheetLiveData?.observe(this) { updateBackButtonVisibility(this, it) }
        checkoutViewModel?.sdkProgressDialog?.observe(this) { hideKeyboardOnRequest(this, it) }
        checkoutViewModel?.showResultLiveData?.observe(this) { onPopBackStackRequest(this, it) }
        checkoutViewModel?.showSnackBarLiveData?.observe(this) { showSnackBar(it) }
        checkoutViewModel?.dismissSheetRequest?.observe(this) { onDismissRequest(this, it) }
        // The saved card and SodexoCardOption observers bind into the current rootView, which
        // getInflatedView sets before writing these values.
        checkoutViewModel?.saveCardOptionData?.observe(this) { it?.let { option -> bindSavedCardOption(option, rootView) } }
        checkoutViewModel?.sodexoSavedcardDetails?.observe(this) { it?.let { option -> bindSodexoCardOption(option, rootView) } }
        checkoutViewModel?.selectedPaymentOptionLiveData?.observe(this) { onPaymentOptionSelected(it) }
        checkoutViewModel?.cvvLengthLiveData?.observe(this) { applyCvvLength(it) }
        checkoutViewModel?.payButtonEnabled?.observe(this) { updatePayButtonState(this, it) }
        checkoutViewModel?.toolTipLiveData?.observe(this) { showToolTip(it) }
        checkoutViewModel?.isSnackBarShownLive?.observe(this) { onOverlayVisibilityChanged(this, it) }
        checkoutViewModel?.isSheetClosedLiveData?.observe(this) { handleHideToolTip(it) }
        checkoutViewModel?.savedCardOfferVisibility?.observe(this) { setSavedCardOfferVisible(this, it) }
        checkoutViewModel?.errorMessage?.observe(this) { setSavedCardOfferText(it) }
        checkoutViewModel?.cvvBackgroundRes?.observe(this) { updateCvvBackground(this, it) }
        // Any update of the quick options list triggers an ads fetch; the list contents are not
        // read.
        checkoutViewModel?.quickOptionsList?.observe(this) { fetchAds(it) }
        adsViewModel?.imageDetailsData?.observe(this) { showAdsImage(it) }
        checkoutViewModel?.userId?.observe(this) { it?.let { id -> updateAdsPayuId(this, id) } }
        // Each closeEvent reaches onPaymentOptionEvent, which pays with selectedPaymentOption if
        // one is set.
        checkoutViewModel?.closeEvent?.observe(this) { onPaymentOptionEvent(this, it) }
        checkoutViewModel?.offersFetched?.observe(this) { onOffersFetched(this, it) }
        checkoutViewModel?.screenName?.observe(this) { onScreenNameChanged(this, it) }
        checkoutViewModel?.headerLoaded?.observe(this) { onConfigFetched(this, it) }
        checkoutViewModel?.otpVisible?.observe(this) { onShowGvOtpView(this, it) }
        checkoutViewModel?.resendOtpSecondsLeft?.observe(this) { updateResendTimer(this, it) }
        checkoutViewModel?.resendOtpError?.observe(this) { setOtpErrorText(this, it) }
        checkoutViewModel?.otpSubmitProgress?.observe(this) { updateProgress(this, it) }
        checkoutViewModel?.verifiedLive?.observe(this) { onOtpVerified(this, it) }
        checkoutViewModel?.otpErrorMessage?.observe(this) { showOtpVerifyError(this, it) }
        // The value is inverted, so globalVaultSheetVisible false dismisses the sheet and true
        // does nothing.
        checkoutViewModel?.globalVaultSheetVisible?.observe(this) { onDismissRequest(this, !it) }
        checkoutViewModel?.sendOtpError?.observe(this) { showSendOtpError(this, it) }
    }

    // Wires the offers bottom sheet's views and shows the offers list inside it.
    fun setupOffersBottomSheet(view: View?) {
        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener { onCloseIconClick(this, it) }
        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener { onSecondaryCloseClick(this, it) }
        view?.findViewById<ImageView>(R.id.ivPaymentOptionIcon)?.setOnClickListener { onPaymentOptionIconClick(this, it) }
        val offerToolbar = view?.findViewById<RelativeLayout>(R.id.rlOfferToolbar)
        if (offerToolbar != null) {
            // Tapping the offer toolbar moves focus onto it.
            offerToolbar.setOnClickListener { requestFocusOnClick(offerToolbar, it) }
        }
        // The offers list fragment goes into the sheet's own child fragment manager, so it belongs
        // to that sheet. If no sheet is held, nothing is added.
        val sheet = bottomSheet
        if (sheet != null) {
            val transaction = sheet.childFragmentManager.beginTransaction()
            // InternalConfig.payuOfferArrayList must be non-null when the offers sheet inflates,
            // or the !! throws.
            val offersList: ArrayList<OfferInfo> = InternalConfig.payuOfferArrayList!!
            val fragment: Fragment = BanksListFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("offersList", offersList)
            fragment.arguments = bundle
            // replace with the "BankFragment" tag swaps out any list placed in offersContainer by
            // an earlier bind of the same sheet.
            transaction.replace(R.id.offersContainer, fragment, "BankFragment").commit()
        }
    }

    /**
     * Back handling runs in two steps. A fragment tagged "ReplacedFragment" is removed and one
     * model is popped from fragmentStack. Then, if the back stack still has entries, the view
     * model decides what to show from the entry count, the top entry's name and the stack. With an
     * empty back stack the activity finishes.
     */
    fun handleBack() {
        val fragment =
            supportFragmentManager.findFragmentByTag("ReplacedFragment")
        if (fragment != null) {
            fragmentStack?.pop()
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        // The removal above was committed without addToBackStack, so the entry count read here is
        // unaffected by it.
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The scroll view's touch listener is cleared before the view model navigates back.
            findViewById<NestedScrollView?>(R.id.scrollViewActivity)?.setOnTouchListener(null)
            // Back stack entry names are the tags that onFragmentModelChanged passes to
            // addToBackStack.
            val topFragmentTag = supportFragmentManager.getBackStackEntryAt(
                supportFragmentManager.backStackEntryCount - 1
            ).name
            checkoutViewModel?.handleBackNavigation(
                supportFragmentManager.backStackEntryCount,
                topFragmentTag,
                fragmentStack
            )
            // Only logged when more than one entry remains. screenName must be set by then,
            // or the !! throws.
            if (supportFragmentManager.backStackEntryCount > 1) {
                AnalyticsUtils.logBackButtonClickEvent(
                    applicationContext, "Checkout Back Button",
                    screenName!!, false
                )
            }
        } else {
            finish()
        }
    }

    /**
     * Binds the collapsing header views, sets auto-sized text for the amount and subtitle, and
     * hooks the app bar offset listener that drives updateAppBarState. It also installs the
     * toolbar as the action bar with a tinted up arrow. initViews calls it, and onConfigFetched
     * later recolors what it sets up.
     */
    fun setupToolbar() {
        appBarScale = resources.getDimension(R.dimen.payu_merchant_logo_height)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        headerTextView = collapsingToolbar?.findViewById(R.id.tv_amount)
        subtitleText = collapsingToolbar?.findViewById(R.id.tv_pay_text)
        // From Android O the platform TextView method is used, and older versions go through
        // TextViewCompat. Both get the same bounds: 14 to 32 for the amount and 12 to 14 for the
        // subtitle, in steps of 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            headerTextView?.setAutoSizeTextTypeUniformWithConfiguration(14, 32, 1, 1)
            subtitleText?.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, 1)
        } else {
            headerTextView?.let { TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 14, 32, 1, 1) }
            subtitleText?.let { TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 12, 14, 1, 1) }
        }
        merchantLogoView =
            collapsingToolbar?.findViewById(R.id.img_merchant_logo)
        appBarLayout2 = findViewById(R.id.appbar)
        // Each offset change of the app bar goes to onAppBarOffsetChanged, which posts the header
        // update.
        appBarLayout2?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(appBarLayout,
                verticalOffset
            )
        })
        // updateAppBarState sets the arrow's visibility again on each offset change while the
        // header is expanded.
        if (!offerInfoList.isNullOrEmpty()) {
            offerArrowIcon?.visibility = View.VISIBLE
        } else {
            offerArrowIcon?.visibility = View.GONE
        }
        collapsingToolbar?.setOnClickListener(this)
        // The cast throws unless the anim_toolbar view is a Toolbar.
        val toolbar = findViewById<View?>(R.id.anim_toolbar) as Toolbar
        toolbar.setOnClickListener(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // TextView children of the toolbar are dimmed to alpha 0.8; other children keep their
        // alpha.
        val childCount = toolbar.childCount
        if (childCount != 0) {
            for (i in 0 until childCount) {
                if (toolbar.getChildAt(i) is TextView) {
                    toolbar.getChildAt(i).alpha = 0.8f
                }
            }
        }
        // The up arrow is tinted with the default base text color here. onConfigFetched replaces
        // it with one tinted by the configured baseTextColor once the config arrives.
        val upArrow = resources.getDrawable(R.drawable.payu_left_arrow)
        upArrow.colorFilter = PorterDuffColorFilter(
            resources.getColor(R.color.one_payu_baseTextColor),
            PorterDuff.Mode.SRC_IN)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    /**
     * Account sheet rows. Change phone number posts closeEvent and closes the sheet; logout clears
     * the stored user token and refreshes the vault list; manage payment options sets bnplLoaded
     * before closing.
     */
    fun bindAccountViews(sheetView: View?) {
        sheetView?.findViewById<RelativeLayout?>(R.id.rlChangePhoneNumber)
            ?.setOnClickListener { onBottomSheetCloseClicked(it) }
        sheetView?.findViewById<RelativeLayout?>(R.id.rlLogout)
            ?.setOnClickListener { onLogoutClick(this, it) }
        sheetView?.findViewById<RelativeLayout?>(R.id.rlManagePaymentOption)
            ?.setOnClickListener { onCloseButtonClicked(it) }
    }

    /**
     * Binds the phone number step of the global vault sheet. setUpOtpLayout binds the OTP step on
     * the same view.
     */
    fun bindGvViews(bottomSheetView: View?) {
        gvOtpErrorText = bottomSheetView?.findViewById(R.id.tvOTPErrorTextGv)
        gvPhoneEditText = bottomSheetView?.findViewById(R.id.etPhoneNumberGv)
        gvOtpInfoText = bottomSheetView?.findViewById(R.id.tvOTPInfoGv)
        gvClearPhoneIcon = bottomSheetView?.findViewById(R.id.iv_phonecodeiconGv)

        // Only a valid number is prefilled. It is set before the watcher is added, so the prefill
        // neither hides gvOtpErrorText nor shows the clear icon.
        if (Utils.isValidPhoneNumber(verificationPhoneNumber.orEmpty())) {
            gvPhoneEditText?.text =
                Editable.Factory.getInstance().newEditable(verificationPhoneNumber)
        }
        gvPhoneEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
                gvOtpErrorText?.visibility = View.GONE
                verificationPhoneNumber = s.toString()
                // The clear icon is only shown while there is text to clear
                if (verificationPhoneNumber!!.isNotEmpty()) {
                    gvClearPhoneIcon?.visibility = View.VISIBLE
                } else {
                    gvClearPhoneIcon?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Verify sends the OTP through onSendOtpClick, and skip closes the sheet and logs the
        // skip.
        bottomSheetView?.findViewById<TextView?>(R.id.btnVerifyGv)
            ?.setOnClickListener { onSendOtpClick() }
        bottomSheetView?.findViewById<TextView?>(R.id.tvSkipGv)
            ?.setOnClickListener { onOtpSkipClick() }
        bottomSheetView?.findViewById<ImageView?>(R.id.iv_phonecodeiconGv)
            ?.setOnClickListener { v: View? ->
                onClearPhoneClick(this, v )
            }
    }

    /**
     * Resets the view model's sheet state, then dismisses the held sheet if there is one.
     */
    fun dismissBottomSheet() {
        checkoutViewModel?.resetSheetState()
        bottomSheet?.dismiss()
    }

    /**
     * Cancel-transaction dialog. The No button takes the configured primary color, with the
     * default primary resource passed as fallback, and the base text color; tapping it only
     * requests the sheet's dismissal. Yes hands fragmentStack to the view model's
     * handleCheckoutBack.
     */
    fun bindDialogButtons(dialogView: View?) {
        val btnNo = dialogView?.findViewById<Button?>(R.id.btnNo)
        var primaryColor: String? = null
        val apiLayer = SdkUiInitializer.apiLayer
        if (null != apiLayer?.config) primaryColor = apiLayer.config?.primaryColor
        ViewUtils.updateBackgroundColor(this, btnNo, primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(
            btnNo,
            if (SdkUiInitializer.apiLayer?.config != null) SdkUiInitializer.apiLayer?.config?.baseTextColor else null)
        btnNo?.setOnClickListener { onCheckoutBackClick(this, it) }
        dialogView?.findViewById<TextView?>(R.id.tvYes)
            ?.setOnClickListener { onBackButtonClick(this, it) }
    }

    /**
     * Skipping verification closes the sheet and logs a skip event with an empty data map.
     */
    private fun onOtpSkipClick() {
        dismissBottomSheet()
        val analyticsData: HashMap<String, Any> = HashMap()
        AnalyticsUtils.logData(this.baseContext, "OTP authentication Skip", analyticsData)
    }

    private fun onOtpDescriptionClick(){
        dismissBottomSheet()
    }

    /**
     * Dismisses the sheet before resetting its state, then reloads config, payment options and
     * offers through refreshCheckoutData.
     */
    private fun onSheetDismissClick() {
        bottomSheet?.dismiss()
        checkoutViewModel?.resetSheetState()
        refreshCheckoutData(this)
    }

    /**
     * Shows a navigation request from the view model, and pushes the model on fragmentStack in
     * both paths. A "DynamicFragment" is added on top inside dynamic_fragment, with the header
     * collapsed and the footer hidden. Any other fragment replaces the content of
     * fragment_container, with the checkout layout and footer shown.
     */
    private fun onFragmentModelChanged(fragmentModel: FragmentModel) {
        if (fragmentModel.tag == "DynamicFragment") {
            // Dynamic fragments are stacked on top of the current screen
            dismissProgressDialog()
            val transaction = supportFragmentManager.beginTransaction()
            appBarLayout2?.setExpanded(false, true)
            checkoutViewModel?.dynamicFragmentVisible?.value = true
            // Each dynamic model gets a BackPressHandler built around that model.
            fragmentModel.handleBackPress = BackPressHandler(fragmentModel)
            dynamicFragmentLayout?.visibility = View.VISIBLE
            fragmentStack?.add(fragmentModel)
            // With addToBackStack the tag becomes the back stack entry name, which handleBack
            // reads. Without it the tag is set on the fragment itself.
            if (fragmentModel.addToBackStack) {
                transaction.add(R.id.dynamic_fragment, fragmentModel.fragment!!)
                    .addToBackStack(fragmentModel.tag).commit()
                // executePendingTransactions runs the commit at once, so the fragment is attached
                // before the footer change below and before this method returns.
                supportFragmentManager.executePendingTransactions()
            } else {
                transaction.add(R.id.dynamic_fragment, fragmentModel.fragment!!, fragmentModel.tag).commit()
                supportFragmentManager.executePendingTransactions()
            }
            footerLayout?.visibility = View.GONE
        } else {
            // A "PaymentOptionFragment" clears the screen first: each attached fragment is removed
            // in its own commit. Those commits are queued ahead of the replace below, and
            // executePendingTransactions runs them all in order.
            if (fragmentModel.tag == "PaymentOptionFragment") {
                for (fragment in supportFragmentManager.fragments) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
            val transaction = supportFragmentManager.beginTransaction()
            checkoutLayout?.visibility = View.VISIBLE
            dynamicFragmentLayout?.visibility = View.GONE
            fragmentStack?.add(fragmentModel)
            if (fragmentModel.addToBackStack) {
                transaction.replace(R.id.fragment_container, fragmentModel.fragment!!)
                    .addToBackStack(fragmentModel.tag).commit()
                supportFragmentManager.executePendingTransactions()
            } else {
                transaction.replace(R.id.fragment_container, fragmentModel.fragment!!, fragmentModel.tag).commit()
                supportFragmentManager.executePendingTransactions()
            }
            footerLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Starts global vault verification. A valid number resets the resend count, stores the number
     * on the view model and sends SEND_OTP, whose reply goes to GvSendOtpListener. An invalid
     * number shows the invalid-number message in the info text instead.
     */
    private fun onSendOtpClick() {
        if (Utils.isValidPhoneNumber(verificationPhoneNumber.orEmpty())) {
            val analyticsData: HashMap<String, Any> = HashMap()
            analyticsData["CTA type"] = "Action"
            AnalyticsUtils.logData(this.baseContext, "OTP authentication Initiated", analyticsData)
            val viewModel = checkoutViewModel!!
            val phoneNumber = verificationPhoneNumber!!
            // Resetting the count on each new send gives onResendOtpClicked its three resends
            // again.
            viewModel.resendOtpCount = 0
            viewModel.phoneNumber = phoneNumber
            val requestParams: HashMap<String, String> = HashMap()
            requestParams["mobileNumber"] = phoneNumber
            SdkUiInitializer.apiLayer?.fetchQuickPay(
                GlobalVaultAPIsCommand.SEND_OTP,
                requestParams,
                GvSendOtpListener(viewModel)
            )
            // The OTP description with the number is written into the error text view; this line
            // leaves the view's visibility unchanged.
            gvOtpErrorText?.text =
                applicationContext?.getString(R.string.payu_otp_description, verificationPhoneNumber)
        } else {
            gvOtpInfoText?.visibility = View.VISIBLE
            gvOtpInfoText?.text = applicationContext?.getString(R.string.payu_phone_number_invalid)
        }
    }

    /**
     * Fills the order details sheet: transaction id, subtotal, convenience fee, GST with its
     * percentage, offer discount and total, SI details when SI params exist, and the cart list.
     * Rows without a value are hidden.
     */
    fun populateTransactionViews(view: View?) {
        view?.findViewById<TextView?>(R.id.tvTxn)?.text =
            String.format(getString(R.string.payu_txn_id_s), SdkUiInitializer.apiLayer?.payUPaymentParams?.transactionId)

        val subTotalAmount = view?.findViewById<TextView?>(R.id.tvSubtotalAmountValue)
        val convenienceFeeValue = view?.findViewById<TextView?>(R.id.tvConvenienceFeeValue)
        val gstValue = view?.findViewById<TextView?>(R.id.tvGSTValue)
        val gstView = view?.findViewById<LinearLayout?>(R.id.tvGstView)
        val convenienceFeeView = view?.findViewById<LinearLayout?>(R.id.tvConvenienceFeeView)
        val offerTV = view?.findViewById<TextView?>(R.id.tvOfferDiscountValue)
        val offerHeading = view?.findViewById<TextView?>(R.id.tvOfferAndDiscount)
        val totalAmountView = view?.findViewById<LinearLayout?>(R.id.lvTotalamtView)
        val totalAmount = view?.findViewById<TextView?>(R.id.tvTotalAmtValue)
        val offerDiscountView = view?.findViewById<LinearLayout?>(R.id.lvOfferDiscountView)
        val removeOfferView = view?.findViewById<TextView?>(R.id.tvremoveOffer)
        // Amounts are shown with two decimals, so an amount param of "499" shows as 499.00 inside
        // the rupee string.
        subTotalAmount?.text = getString(
            R.string.amount_with_rupee_symbol,
            String.format("%.2f", SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull())
        )
        val convenienceFee = checkoutViewModel?.netAmount
        // The fee row is hidden only for null or the exact text "0.0", so "0" or "0.00" would
        // still show a row. A netAmount of "12.5" shows 12.50.
        if (convenienceFee != "0.0" && convenienceFee != null) {
            convenienceFeeValue?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", convenienceFee.toDouble())
            )
        } else {
            convenienceFeeView?.visibility = View.GONE
        }
        val gstAmount = checkoutViewModel?.surcharge
        // The percentage is appended after the formatted amount inside the rupee string. For
        // example, a surcharge of "1.8" with additionalChargePercent 18 reads 1.80(18%).
        if (gstAmount != "0.0" && gstAmount != null) {
            gstValue?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", checkoutViewModel?.surcharge?.toDouble()) + "(${checkoutViewModel?.additionalChargePercent}%)"
            )
        } else {
            gstView?.visibility = View.GONE
        }
        if (Utils.isOfferSelected()) {
            // For a cashback offer the heading reads CASHBACK and the total stays the original
            // amount. Any other offer type shows the offer's discounted amount as the total.
            if (InternalConfig.offerInfo
                    ?.offerType
                    .equals("CASHBACK".uppercase(), ignoreCase = true)) {
                offerHeading?.text = "CASHBACK"
                totalAmount?.text = getString(
                    R.string.amount_with_rupee_symbol,
                    String.format(
                        "%.2f",
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                    )
                )
            } else {
                totalAmount?.text = getString(
                    R.string.amount_with_rupee_symbol,
                    String.format(
                        "%.2f",
                        InternalConfig.offerInfo?.discountDetailsofOffers?.discountedAmount
                    )
                )
            }
            offerTV?.text =
                getString(
                    R.string.amount_with_rupee_symbol,
                    String.format("%.2f",  Utils.getOfferDiscountAmount())
                )
        } else {
            // With no offer selected, both the discount row and the total row are hidden.
            offerDiscountView?.visibility  = View.GONE
            totalAmountView?.visibility  = View.GONE
        }

        // The SI block and its billing amount and dates are shown only when SI params are set.
        SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.let {
            view?.findViewById<LinearLayout?>(R.id.llSiOrderDetails)?.visibility = View.VISIBLE
            val amountField = view?.findViewById<TextView?>(R.id.tv_amount_value)
            val startDateField = view?.findViewById<TextView?>(R.id.tv_start_date_value)
            val endDateField = view?.findViewById<TextView?>(R.id.tv_end_date_value)

            amountField?.text = getString(R.string.amount_with_rupee_symbol, it.billingAmount)
            startDateField?.text = Utils.convertYYYYMMDDTODDMMYYYY(it.paymentStartDate)
            endDateField?.text = Utils.convertYYYYMMDDTODDMMYYYY(it.paymentEndDate)
        }

        val orderListLayout = view?.findViewById<RelativeLayout?>(R.id.rlList)
        // A missing or empty cart hides the list area.
        if(orderDetailsList != null && !orderDetailsList.isNullOrEmpty()) {
            orderListLayout?.visibility = View.VISIBLE
            val cardDetailsView = view?.findViewById<RecyclerView?>(R.id.rcvCardDetails)
            cardDetailsView?.setLayoutManager(LinearLayoutManager(this))
            val adapter = OrderDetailsListAdapter(orderDetailsList!!)
            cardDetailsView?.adapter = adapter
        } else {
            orderListLayout?.visibility = View.GONE
        }
        view?.findViewById<ImageView?>(R.id.ivCloseIcon)?.setOnClickListener {
            onCloseIconClick(this, it)
        }
        // Removing the offer hides the discount and total rows and clears the offer.
        removeOfferView?.setOnClickListener {
            onRemoveOfferClicked(offerDiscountView, totalAmountView, it)
        }
    }

    /**
     * Dismisses the dialog and drops it only while it is showing. A dialog that was built but is
     * hidden keeps its reference and is reused by the next toggleProgressDialog(true).
     */
    fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing()) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * The message is read through the Event wrapper's getContentIfNotHandled and shown as a snack
     * bar with the cards placeholder icon.
     */
    private fun showSnackBarEvent(event: Event<String>) {
        val message = event.getContentIfNotHandled().toString()
        ViewUtils.showSnackBar(message, R.drawable.payu_cards_placeholder, this)
    }

    /**
     * Reports the hash error to checkoutProListener, then closes checkout.
     */
    private fun onErrorResponse(errorResponse: ErrorResponse) {
        SdkUiInitializer.checkoutProListener?.onError(errorResponse)
        finish()
    }

    /**
     * Updates the status bar color.
     *
     * @param color The color to apply to the status bar.
     */
    fun applyStatusBarColor(color: Int) {
        // As in onCreate, translucent status is cleared and system bar backgrounds are enabled,
        // because the window draws statusBarColor only with that flag set and translucent status
        // off.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
    /**
     * Applies alpha and size changes for the given scroll progress.
     *
     * @param scrollProgress the scroll progress fraction (0f = expanded, 1f = collapsed)
     */
    fun applyScrollProgress(scrollProgress: Float) {
        // Both ranges contain 0.15, and the first listed branch wins, so 0.15 takes the fading
        // branch. A progress outside 0 to 1, or NaN, matches neither branch and changes nothing.
        when {
            scrollProgress in 0.15f..1f -> {
                // A progress of 0.5 gives a header alpha of 0.35 × 0.5 = 0.175, which falls to 0
                // at full collapse.
                headerTextView?.apply {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                    // Only update alpha (fade) between 0.15 and 1.0
                    alpha = 0.35f * (1 - scrollProgress)
                }
                merchantLogoView?.apply {
                    if (scrollProgress < 1f) {
                        // The merchant logo shrinks linearly with progress. For example, an
                        // appBarScale of 48 at progress 0.5 gives 24 px. At 1f the size is left as
                        // it was.
                        val newSize = appBarScale - (appBarScale * scrollProgress)
                        // The params are changed in place rather than reassigned, so the
                        // requestLayout call is what makes the new size get measured. It is made
                        // only when the size changes, since the layout calls back here through the
                        // app bar's offset listener.
                        if (layoutParams.height != newSize.roundToInt()) {
                            requestLayout()
                            layoutParams.apply {
                                height = newSize.roundToInt()
                                width = newSize.roundToInt()
                            }
                        }
                    }
                }
            }

            scrollProgress in 0f..0.15f -> {
                headerTextView?.apply {
                    alpha = 1f
                }
                // Near full expansion the header and logo are fully opaque. The logo returns to
                // appBarScale only at exactly 0, and only if its height differs.
                merchantLogoView?.apply {
                    alpha = 1f
                    if (scrollProgress == 0f && layoutParams.height != appBarScale.toInt()) {
                        // Here the params are assigned back to the view, and that assignment
                        // requests a new layout itself.
                        layoutParams = layoutParams.apply {
                            height = appBarScale.toInt()
                            width = appBarScale.toInt()
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies the bank and payment details of [source] into [paymentOption].
     */
    fun copyPaymentOptionDetails(paymentOption: PaymentOption, source: PaymentOption) {
        // Only these five fields are copied. Fields the target type adds, such as a UPI package
        // name or wallet phone number, are set by the caller.
        paymentOption.bankName = source.bankName
        paymentOption.isBankDown = source.isBankDown
        paymentOption.drawable = source.drawable
        paymentOption.otherParams = source.otherParams
        paymentOption.paymentType = source.paymentType
    }

    /**
     * Loads the bank logo and sets up the pay button for the given payment option.
     */
    fun bindPayButton(paymentOption: PaymentOption, view: View?) {
        // The logo request carries the option and the cards placeholder drawable. The result is
        // handed to a BankLogoListener for this sheet view.
        val imageRequest = ImageParam(
            paymentOption,
            false,
            R.drawable.payu_credit_debit_cards
        )

        SdkUiInitializer.apiLayer?.getImageForPaymentOption(
            imageRequest,
            BankLogoListener(view)
        )

        val payButton = view?.findViewById<Button>(R.id.btnPayBy)

        // Apply color resolution logic
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )

        // Apply color resolution logic
        ViewUtils.updateButtonTextColor(
            payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor
        )

        // The button text is the payu_pay_by string formatted with the option's bank name.
        payButton?.text = getString(R.string.payu_pay_by, paymentOption.bankName)
        // A tap on the button goes through onPayByClicked, which applies the double-tap guard, the
        // network check and the offer check.
        payButton?.setOnClickListener {
            onPayByClicked(paymentOption, it)
        }
    }

    /**
     * Sets the click listeners of the pay button, the "use another offer" text and the close icon.
     */
    fun setBottomSheetClickListeners(view: View?) {
        // On the use-offer sheet, pay goes through onPaymentOptionEvent with the activity's
        // selectedPaymentOption and no second offer check. Use another offer closes the sheet and
        // shows the offer details again.
        val payButton = view?.findViewById<Button>(R.id.btnPayBy)
        val useAnotherOfferText = view?.findViewById<TextView>(R.id.tvUseAnotherOffer)
        val closeIcon = view?.findViewById<ImageView>(R.id.ivCloseIcon)
        payButton?.setOnClickListener {
            onPaymentOptionEvent(this, null)
        }
        useAnotherOfferText?.setOnClickListener {
            onDismissClick(this, it)
        }
        closeIcon?.setOnClickListener {
            onCloseIconClick(this, it)
        }
    }

    /**
     * Posting closeEvent reaches onPaymentOptionEvent through its observer, which starts a payment
     * if selectedPaymentOption is set. The sheet is then dismissed.
     */
    fun onBottomSheetCloseClicked(view: View?) {
        checkoutViewModel?.closeEvent?.value = Event(true)
        dismissBottomSheet()
    }

    /**
     * Binds the saved card sheet: bank name, card type, formatted number and logo, a pay button
     * that stays disabled until the CVV is complete, the offer hint, the CVV tooltip and the
     * overlay. A pay tap with a CVV runs an offer validation when the card type maps to an offer
     * category, logs the event, and then pays domestic cards directly or runs the lookup API first
     * for international ones. Offline, the tap closes the sheet and shows a no-internet snack bar.
     */
    fun bindSavedCardOption(
        savedCardOption: SavedCardOption,
        view: View?
    ) {
        // Fetch card BIN details when SI params are set
        if (SdkUiInitializer.apiLayer?.payUPaymentParams
                ?.payUSIParams != null
        ) {
            // With SI params the BIN info is fetched for the card's BIN number. binNumber must be
            // set, or the !! throws.
            checkoutViewModel?.let { vm ->
                val cardBin = savedCardOption.cardBinInfo?.binNumber!!
                SdkUiInitializer.apiLayer?.getCardBinInfo(cardBin, vm)
            }
        }
        cardErrorText = view?.findViewById(R.id.tv_card_error)
        bottomHintView = view?.findViewById(R.id.tv_consent_text)
        cardErrorText?.visibility = View.GONE
        bottomHintView?.visibility = View.GONE
        val tvBankName = view?.findViewById<TextView>(R.id.tvBankName)
        tvBankName?.let {
            // The bank name comes from the view model's selected option, not from the
            // savedCardOption argument.
            it.text = checkoutViewModel?.selectedPaymentOption?.bankName
        }
        val tvCardType = view?.findViewById<TextView>(R.id.tvPaymentOption)
        tvCardType?.let {
            it.text = savedCardOption.cardBinInfo?.cardType?.getTypeName()
        }
        val tvCardNumber = view?.findViewById<TextView>(R.id.tvPaymentOptionDetail)
        tvCardNumber?.let {
            it.text = Utils.getFormattedString(savedCardOption.cardNumber, savedCardOption.cardBinInfo?.cardScheme)
        }

        val imageParam =
            ImageParam(savedCardOption, true, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.apiLayer
            ?.getImageForPaymentOption(imageParam, PaymentOptionIconListener(view))

        payButton = view?.findViewById(R.id.btnPay)
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
        bottomViewLayout = view?.findViewById(R.id.rlSavedCardBottomSheet)
        // The pay button starts disabled. applyCvvLength's watcher enables it once the CVV reaches
        // full length, and CVV-less cards enable it straight away below.
        ViewUtils.disableView(payButton)

        cvvEditText2 = view?.findViewById(R.id.etCvv)
        cvvEditText2?.requestFocus()

        savedCardOfferLayout = view?.findViewById(R.id.llOfferText)
        savedCardOfferText = view?.findViewById(R.id.tvOfferText)

        // The offer hint shows only when an offer is selected and the card's issuing bank and
        // scheme qualify. Otherwise savedCardOfferVisibility keeps its earlier value.
        checkoutViewModel?.let {
            if (Utils.isOfferSelected()) {
                val issuingBank = savedCardOption.cardBinInfo?.issuingBank
                if (issuingBank != null && Utils.isOfferAvailableForCards(
                        issuingBank,
                        savedCardOption.cardBinInfo?.cardScheme.toString()
                    ))
                    it.savedCardOfferVisibility.value = true
            }
        }

        // The shake runs 500 ms later, on whatever savedCardOfferLayout holds at that time.
        Handler().postDelayed(
            { animateOfferHeader() }, 500
        )

        // CVV-less cards skip CVV entry; other cards get the scheme's CVV length
        checkoutViewModel?.let {
            // For cards that need a CVV, the scheme's CVV length is pushed to the view model.
            // CVV-less cards set payButtonEnabled instead.
            if (!Utils.isCvvLessCard(savedCardOption.cardBinInfo?.cardScheme)) {
                it.cvvLengthLiveData.value = Utils.getCvvInputLength(savedCardOption.cardBinInfo?.cardScheme)
            } else {
                it.payButtonEnabled.value = true
            }
        }

        payButton?.setOnClickListener {
            if (ViewUtils.isInternetAvailable(applicationContext)) {
                // A tap while the CVV field is empty does nothing.
                if (TextUtils.isEmpty(cvvEditText2?.text))
                    return@setOnClickListener
                savedCardOption.cvv = cvvEditText2?.text.toString()
                ViewUtils.hideSoftKeyboardFromToken(this@CheckoutActivity, it)
                val category = Utils.getCategoryForOffer(savedCardOption.cardBinInfo?.cardType?.name)
                // The offer check runs only when the card type maps to a category. Its reply goes
                // to onValidateOfferResponse on this activity.
                if (category != null) {
                    SdkUiInitializer.apiLayer?.validateOfferDetails(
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

                // If the card has no BIN info, neither payment path below runs.
                checkoutViewModel?.let { vm ->

                    savedCardOption.cardBinInfo?.let { binInfo ->
                        if (binInfo.isDomestic) {
                            vm.initiatePayment(savedCardOption)
                        } else {
                            // International cards go through the lookup API first
                            vm.isPaymentInProgress = true
                            // Through their observers, these requests hide the keyboard, dismiss
                            // the sheet and show the wait dialog before the lookup. The lookup
                            // reply goes to SavedCardLookupListener with the card.
                            vm.sdkProgressDialog.value = true
                            vm.dismissSheetRequest.value = true
                            vm.progressDialog.value = true
                            SdkUiInitializer.apiLayer?.callLookupApi(
                                savedCardOption,
                                SavedCardLookupListener(vm, savedCardOption)
                            )
                        }
                    }
                }
            } else {
                this.dismissBottomSheet()
                // onDestroy unregisters the network receiver registered here.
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
            // The dialog is built for the card's scheme and shown under the
            // AppConstants.cardCvvInfo tag.
            dialog = CvvInfoDialog.newInstance(savedCardOption.cardBinInfo?.cardScheme)
            dialog?.show(
                supportFragmentManager,
                AppConstants.cardCvvInfo
            )
        }
        overlayView = view?.findViewById(R.id.transparentView)
        overlayView?.setOnClickListener(this)
        // Clearing savedCardOption makes the restored-card case of getInflatedView bind only once.
        this.savedCardOption = null
        // CVV focus goes to onFocusChange, which sets the highlighted background.
        cvvEditText2?.onFocusChangeListener = this
    }

    /**
     * Resends the global vault OTP, up to three times per send. The !! reads need both the view
     * model and a stored phone number. Past the limit it posts the limit message and sets the
     * countdown to 0 instead of calling the API. In both cases the click is logged.
     */
    fun onResendOtpClicked(view: View?) {
        otpErrorText?.text = ""
        otpResendText?.text = applicationContext?.getString(R.string.payu_resending_otp)
        val viewModel = checkoutViewModel!!
        val phoneNumber = verificationPhoneNumber!!
        // At most three resends are allowed
        if (viewModel.resendOtpCount == 3) {
            // postValue delivers the message on the main thread later, while the countdown set
            // through value reaches its observer at once.
            viewModel.resendOtpError.postValue(viewModel.applicationContext.resources.getString(R.string.payu_resend_otp_exceed))
            viewModel.resendOtpSecondsLeft.value = 0
        } else {
            // For example, with resendOtpCount at 2 a click sends RESEND_OTP and raises the count
            // to 3; the next click only shows the limit message.
            viewModel.resendOtpCount++
            val params = HashMap<String, String>()
            params["mobileNumber"] = phoneNumber
            params["uuid"] = viewModel.uuid
            SdkUiInitializer.apiLayer?.fetchQuickPay(
                GlobalVaultAPIsCommand.RESEND_OTP,
                params,
                GvResendOtpListener(viewModel)
            )
        }
        val analyticsData = HashMap<String, Any>()
        AnalyticsUtils.logData(baseContext, "OTP authentication Resend Clicked", analyticsData)
        AnalyticsUtils.logEventNameForKibana(baseContext, "OTP authentication Resend Clicked")
    }

    /**
     * Binds the SodexoCardOption sheet like the saved card sheet but without a CVV step. The card
     * type reads FOOD CARD, the balance is shown, and a pay tap while online pays directly.
     */
    fun bindSodexoCardOption(sodexoCardOption: SodexoCardOption, view: View?) {
        val tvBankName = view?.findViewById<TextView>(R.id.tvBankName)
        tvBankName?.let {
            it.text = checkoutViewModel?.selectedPaymentOption?.bankName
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
            // The balance text is shown exactly as the option holds it.
            it.text = sodexoCardOption.balance
        }

        val imageParam =
            ImageParam(sodexoCardOption, true, R.drawable.payu_credit_debit_cards)
        SdkUiInitializer.apiLayer
            ?.getImageForPaymentOption(
                imageParam,
                PaymentOptionIconAltListener(view)
            )

        payButton = view?.findViewById(R.id.btnPay)
        ViewUtils.updateBackgroundColor(
            this,
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )

        bottomViewLayout = view?.findViewById(R.id.rlSavedCardBottomSheet)

        payButton?.setOnClickListener {
            if (ViewUtils.isInternetAvailable(applicationContext)) {
                AnalyticsUtils.logMakePaymentEvent(
                    applicationContext,
                    sodexoCardOption
                )
                checkoutViewModel?.initiatePayment(sodexoCardOption)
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
        // Clearing savedCardOption here also stops the restored-card case of getInflatedView from
        // binding again.
        this.savedCardOption = null
    }

    // Binds the global vault OTP views and shows either the OTP or the phone number verification layout.
    fun setUpOtpLayout(view: View?, isGlobal: Boolean) {
        // Both section layouts stay null when there is no view, and the visibility calls below
        // then do nothing.
        var otpContainerLL: LinearLayout? = null
        var phoneNumberLayout: LinearLayout? = null

        if (view != null) {
            otpContainerLL = view.findViewById(R.id.llGlobalVaultOTPVerification)
            phoneNumberLayout = view.findViewById(R.id.llGlobalVaultPhoneNumberVerification)
        }
        otpErrorTextView = view?.findViewById(R.id.tvResendOTPErrorGv)
        otpErrorTV = view?.findViewById(R.id.tvVerifyOTPErrorGv)
        // The verify handlers and the OTP error observer write the verify error through
        // otpVerifyErrorText.
        otpVerifyErrorText = otpErrorTV
        progressBar = view?.findViewById(R.id.pbOtpReadGv)
        resendOtpBtn = view?.findViewById(R.id.tvResendOtpGv)
        otpEditText = view?.findViewById(R.id.etOtpGv)
        otpContainer = view?.findViewById(R.id.rlSubmitting_btnGv)
        otpLayout = view?.findViewById(R.id.llVerifyBtnsGv)
        progressBar2 = view?.findViewById(R.id.pbSubmittingGv)
        otpVerificationLimitErrorTextView = view?.findViewById(R.id.tvOTPVerificationLimitError)

        // True shows the OTP entry. False shows the phone entry and puts the verify buttons back
        // in place of the submitting container.
        if (isGlobal) {
            otpContainerLL?.visibility = View.VISIBLE
            phoneNumberLayout?.visibility = View.GONE
        } else {
            otpContainerLL?.visibility = View.GONE
            phoneNumberLayout?.visibility = View.VISIBLE
            otpContainer?.visibility = View.GONE
            otpLayout?.visibility = View.VISIBLE
        }
        // Both OTP error texts are cleared on each bind.
        otpErrorTextView?.text = ""
        otpErrorTV?.text = ""
        // Cancel closes the sheet, verify goes to onOtpFieldClick, and resend goes to
        // onResendOtpClicked.
        view?.findViewById<TextView>(R.id.tvCancelGv)?.setOnClickListener { onHeaderClick(this, it) }
        view?.findViewById<TextView>(R.id.btnVerifyOTPGv)?.setOnClickListener { onOtpFieldClick(this, it) }
        view?.findViewById<TextView>(R.id.tvResendOtpGv)?.setOnClickListener { onResendOtpClicked(it) }
    }

    /**
     * Binds the header and footer views the companion handlers update, then sets up the toolbar.
     */
    fun initViews() {
        // contentLayout is the checkout layout, to which onOverlayVisibilityChanged attaches and
        // from which it removes the overlay's layout listener.
        contentLayout = checkoutLayout
        toolbarBackgroundLayout = findViewById(R.id.rl_app_bar)
        collapsingHeaderLayout = findViewById(R.id.rl_collapsing_header)
        toolbarDetailsLayout = findViewById(R.id.ll_toolbar_details)
        titleTextView = findViewById(R.id.tv_amount)
        toolbarAmountText = findViewById(R.id.tv_pay_text)
        toolbarIcon = findViewById(R.id.img_merchant_logo)
        offersTextView = findViewById(R.id.tv_offers)
        offerIcon = findViewById(R.id.iv_offers)
        // These aliases need orderDetailsText and orderDetailsArrow, which onCreate binds before
        // calling initViews.
        viewDetailsText = orderDetailsText
        orderDetailsArrowIcon = orderDetailsArrow
        // The toolbar is set up last, after the header views above are bound.
        setupToolbar()
    }

    /**
     * Plays the shake animation on the saved card offer hint.
     */
    private fun animateOfferHeader() {
        savedCardOfferLayout?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
    }

    /**
     * Observer and click handlers kept as static functions or extensions. Each receives the
     * activity and works through its public fields.
     */
    companion object {


        @JvmStatic
        fun refreshCheckoutData(activity: CheckoutActivity) {
            // Does nothing when the view model is missing. The timer stamp is written before the
            // config and payment option fetches start, and then the payment option screen is
            // requested.
            activity.checkoutViewModel?.let { viewModel ->
                viewModel.timerMillis.value = System.currentTimeMillis()
                SdkUiInitializer.apiLayer?.fetchConfig()
                SdkUiInitializer.apiLayer?.fetchPaymentOptions(viewModel)
                viewModel.showPaymentOptionScreen()
            }
            // Offers are requested in a separate block on the same view model.
            activity.checkoutViewModel?.let { viewModel ->
                SdkUiInitializer.apiLayer?.fetchOfferDetails(viewModel)
            }
        }

        @JvmStatic
        fun updateTitleText(activity: CheckoutActivity, title: String?) {
            activity.titleTextView?.text = title
        }

        @JvmStatic
        fun updateAppBarExpanded(activity: CheckoutActivity, it: Boolean) {
            activity.appBarLayout?.setExpanded(it)
        }

        @JvmStatic
        fun updateToolbarTitle(activity: CheckoutActivity, title: String?) {
            activity.collapsingToolbar?.title = title
            activity.toolbarTitle = title
        }

        @JvmStatic
        fun showBottomSheet(activity: CheckoutActivity, layoutId: Int) {
            // bottomSheetShown is set before the show, so getInflatedView keeps the new sheet. The
            // "bottomSheetFragment" tag is what onSaveInstanceState looks for.
            activity.bottomSheetShown = true
            val sheet = RoundedCornerBottomSheet.newInstance(layoutId)
            activity.bottomSheet = sheet
            sheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
        }




        // The verify button is enabled only for valid input while no error is shown
        @JvmStatic
        fun onOtpInputValid(activity: CheckoutActivity, it: Boolean) {
            // For example, valid input while otpErrorText is visible or unbound leaves the verify
            // button disabled.
            if (it) {
                val errorText = activity.otpErrorText
                if (errorText != null && errorText.visibility == View.GONE) {
                    ViewUtils.enableView(activity.verifyButton)
                    return
                }
            }
            ViewUtils.disableView(activity.verifyButton)
        }

        @JvmStatic
        fun onOverlayVisibilityChanged(activity: CheckoutActivity, it: Boolean) {
            // Showing the overlay attaches a layout listener that ties it to contentLayout; hiding
            // the overlay removes that listener.
            if (it) {
                activity.globalLayoutListener =
                    ViewUtils.attachViewTreeListener(activity.contentLayout, activity.overlayView)
                activity.overlayView?.visibility = View.VISIBLE
            } else {
                ViewUtils.removeViewTreeListener(activity.globalLayoutListener, activity.contentLayout)
                activity.overlayView?.visibility = View.GONE
            }
        }

        @JvmStatic
        fun onOtpInputLayoutVisibility(activity: CheckoutActivity, it: Boolean) {
            // The OTP input layout follows the value directly.
            activity.otpInputLayout?.visibility = if (it) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun onOtpVerificationResult(activity: CheckoutActivity, it: Boolean?) {
            // Only an explicit false hides the input and shows the error; true or null hides the
            // error. The resend text is shown in both cases.
            if (it != null && !it) {
                activity.otpInputLayout?.visibility = View.GONE
                activity.otpErrorText?.visibility = View.VISIBLE
                activity.resendOtpText?.visibility = View.VISIBLE
            } else {
                activity.otpErrorText?.visibility = View.GONE
                activity.resendOtpText?.visibility = View.VISIBLE
            }
        }


        @JvmStatic
        fun onOffersFetched(activity: CheckoutActivity, it: Boolean?) {
            // The event value is not read. The header offer text and icon follow whether
            // InternalConfig.payuOfferArrayList has entries, and the list is kept in offerInfoList
            // for the collapsed menu.
            val offers = InternalConfig.payuOfferArrayList
            activity.offerInfoList = offers
            if (!offers.isNullOrEmpty()) {
                activity.offersTextView?.visibility = View.VISIBLE
                activity.offerIcon?.visibility = View.VISIBLE
            } else {
                activity.offersTextView?.visibility = View.GONE
                activity.offerIcon?.visibility = View.GONE
            }
        }

        // Applies the merchant's theme colors and logo once the config is available
        @JvmStatic
        fun onConfigFetched(activity: CheckoutActivity, it: Boolean?) {
            // Only a true value tints the back arrow and reveals the header amount, pay text, logo
            // and details. The colors below are applied for any value.
            if (it != null && it) {
                val backIcon = activity.resources.getDrawable(R.drawable.payu_left_arrow)
                ViewUtils.updateSVGColor(
                    activity,
                    backIcon,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                activity.supportActionBar?.setHomeAsUpIndicator(backIcon)
                activity.titleTextView!!.visibility = View.VISIBLE
                activity.toolbarAmountText!!.visibility = View.VISIBLE
                activity.toolbarIcon!!.visibility = View.VISIBLE
                activity.toolbarDetailsLayout!!.visibility = View.VISIBLE
            }
            activity.toolbarBackgroundLayout?.visibility = View.VISIBLE
            ViewUtils.updateBackgroundColor(
                activity,
                activity.toolbarBackgroundLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
            ViewUtils.updateBackgroundColor(
                activity,
                activity.collapsingHeaderLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
            ViewUtils.updateContentScrimColor(
                activity.collapsingToolbar,
                SdkUiInitializer.apiLayer?.config?.primaryColor
            )
            // An empty or invalid primaryColorDark falls back to the default dark resource, so
            // Color.parseColor only receives a validated hex string.
            if (!SdkUiInitializer.apiLayer?.config?.primaryColorDark.isNullOrEmpty()) {
                if (HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.primaryColorDark)) {
                    activity.applyStatusBarColor(
                        Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColorDark)
                    )
                } else {
                    activity.applyStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
                }
            } else {
                activity.applyStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
            }
            // The logo is requested only for a non-empty URL and when there is a view model to
            // receive the image.
            if (!SdkUiInitializer.apiLayer?.config?.merchantLogoUrl.isNullOrEmpty()) {
                val url = SdkUiInitializer.apiLayer?.config?.merchantLogoUrl
                if (url != null) {
                    val viewModel = activity.checkoutViewModel
                    if (viewModel != null) {
                        SdkUiInitializer.apiLayer?.getBitmapImageFormURL(url, viewModel)
                    }
                }
            }
            // Text and icon colors change only when baseTextColor is set; otherwise the layout
            // colors stay.
            if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty()) {
                ViewUtils.updateTextColor(
                    activity,
                    activity.titleTextView,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                ViewUtils.updateTextColor(
                    activity,
                    activity.offersTextView,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                ViewUtils.updateTextColor(
                    activity,
                    activity.viewDetailsText,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                ViewUtils.updateSVGColor(
                    activity,
                    activity.offerIcon!!,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                ViewUtils.updateSVGColor(
                    activity,
                    activity.orderDetailsArrowIcon!!,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
            }
        }


        // Shows the OTP view and starts listening for an incoming OTP SMS
        @JvmStatic
        fun onShowGvOtpView(activity: CheckoutActivity, it: Boolean) {
            // The layout is bound again on rootView for the new value. SMS listening starts
            // whenever the OTP field is bound, for true and for false.
            activity.setUpOtpLayout(activity.rootView, it)
            val otpView = activity.otpEditText
            if (otpView != null) {
                val viewModel = activity.checkoutViewModel
                if (viewModel != null) {
                    viewModel.otpParser?.startListening(SmsOtpListener(viewModel, otpView))
                }
            }
        }

        @JvmStatic
        fun onOtpVerified(activity: CheckoutActivity, it: Boolean?) {
            // The completion is logged and the vault list fetched with the stored user token for
            // each delivered value, false and null included.
            AnalyticsUtils.logOtpSubmission(
                activity.baseContext,
                "OTP Authentication Final Status",
                "Completed"
            )
            AnalyticsUtils.logOtpSubmissionForKibana(
                activity.baseContext,
                "OTP Authentication Final Status",
                "Completed"
            )
            activity.checkoutViewModel?.fetchUserGlobalVaultList(
                Utils.getGlobalVaultStoredUserToken(activity.baseContext)
            )
        }

        @JvmStatic
        fun onHintVisibilityChanged(activity: CheckoutActivity, it: Boolean) {
            // The hint is shown for false and hidden for true.
            if (it) {
                activity.hintTextView?.visibility = View.GONE
            } else {
                activity.hintTextView?.visibility = View.VISIBLE
            }
        }


         /**
          * img_merchant_logo is the same view that initViews keeps as toolbarIcon and setupToolbar
          * keeps as merchantLogoView.
          */
         fun loadMerchantLogo(activity: CheckoutActivity, imageDetails: ImageDetails) {
            val ivMerchantLogo: ImageView = activity.findViewById(R.id.img_merchant_logo)
            ImageViewUtils.setImage(ivMerchantLogo, imageDetails)
        }

         fun updateAdsPayuId(activity: CheckoutActivity, payuId: String) {
                    // The id is sent only when the ads info already holds a request id and a
                    // source. An id that arrives before that is dropped by this method.
                    val adsInformation = activity.adsViewModel?.adsInfoData?.value
                    val requestId = adsInformation?.requestId
                    val source = adsInformation?.source
                    if (requestId != null &&
                            source != null &&
                            activity.adsViewModel != null
                    )
                        SdkUiInitializer.apiLayer?.updateAdsPayUId(
                                AdsPayuIdDetailsModel(
                                    requestId,
                                    payuId,
                                    source,
                                )
                            )
        }

        /**
         * Shows the OTP verification error and brings back the verify buttons in place of the
         * submitting container.
         */
        fun showOtpVerifyError(activity: CheckoutActivity, message: String?) {
            activity.otpVerifyErrorText?.text = message
            activity.otpLayout?.visibility = View.VISIBLE
            activity.otpContainer?.visibility = View.GONE
        }

        /**
         * The send error is shown in the same text view that onSendOtpClick fills with the OTP
         * description.
         */
        fun showSendOtpError(activity: CheckoutActivity, message: String?) {
            activity?.gvOtpErrorText?.text = message
            activity?.gvOtpErrorText?.visibility = View.VISIBLE
        }

        fun onHeaderClick(activity: CheckoutActivity, view: View) {
            activity.dismissBottomSheet()
        }


        /**
         * Acts on payButton, so it affects the sheet bound last.
         */
        fun updatePayButtonState(activity: CheckoutActivity, enabled: Boolean) {
            if (enabled) ViewUtils.enableView(activity.payButton) else ViewUtils.disableView(activity.payButton)
        }

        fun setSavedCardOfferVisible(activity: CheckoutActivity, visible: Boolean) {
            activity.savedCardOfferLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * cvvBackgroundRes carries the background drawable for the focused CVV field.
         */
        fun updateCvvBackground(activity: CheckoutActivity, drawableRes: Int) {
            activity.cvvEditText2?.setBackgroundResource(drawableRes)
        }

        fun onIntegerUpdate(activity: CheckoutActivity, page: Int?) {

        }

        /**
         * A true value pops the top back stack entry; false does nothing.
         */
        fun onPopBackStackRequest(activity: CheckoutActivity, update: Boolean) {
            if (update) {
                activity.supportFragmentManager.popBackStack()
            }
        }

        fun onPaymentOptionEvent(activity: CheckoutActivity, event: Event<*>?) {
            // The event's content is not read. Any event pays with selectedPaymentOption, and
            // nothing happens while that field is null.
            activity.selectedPaymentOption?.let { option ->
                activity.checkoutViewModel?.initiatePayment(option)
            }
        }

        /**
         * A null name keeps any earlier screenName rather than clearing it.
         */
        fun onScreenNameChanged(activity: CheckoutActivity, name: String?) {
            if (name != null) {
                activity.screenName = name
            }
        }

        /**
         * Close click listener
         */
        fun onCloseIconClick(activity: CheckoutActivity, view: View) {
            activity.dismissBottomSheet()
        }

        fun onSecondaryCloseClick(activity: CheckoutActivity, view: View) {
            activity.dismissBottomSheet()
        }

        fun onPaymentOptionIconClick(activity: CheckoutActivity, view: View) {
            activity.dismissBottomSheet()
        }

        fun onDismissIconClick(activity: CheckoutActivity, view: View) {
            activity.dismissBottomSheet()
        }

        fun onLogoutClick(activity: CheckoutActivity, it: View) {
            // Logging out clears the stored token and sets the loading flag. It also restores
            // quickOptionsList from quickOptionsListHelper, which triggers fetchAds through that
            // list's observer, then refetches the vault list and closes the sheet without
            // resetting the sheet state.
            val viewModel = activity.checkoutViewModel!!
            Utils.removeUserToken(viewModel.applicationContext)
            viewModel.loadingGV.value = true
            viewModel.quickOptionsList.value = viewModel.quickOptionsListHelper
            viewModel.fetchGlobalVaultList()
            activity.bottomSheet?.dismiss()
        }

        fun updateBackButtonVisibility(activity: CheckoutActivity, hideBackButton: Boolean) {
            // The up arrow is hidden while the view model asks for the back button to be hidden.
            if (hideBackButton) {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            } else {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        fun hideKeyboardOnRequest(activity: CheckoutActivity, consume: Boolean) {
            if (consume) {
                ViewUtils.hideSoftKeyboard(activity)
            }
        }

        fun updateProgress(activity: CheckoutActivity, progress: Int) {
            activity.progressBar2?.progress = progress
        }

        fun onBackButtonClick(activity: CheckoutActivity, view: View) {
            // The Yes button of the cancel dialog hands the fragment stack to the view model's
            // handleCheckoutBack.
            activity.checkoutViewModel?.handleCheckoutBack(activity.fragmentStack)
        }

        /**
         * This returns quietly when there is no view model. The sheet is closed through the
         * dismissSheetRequest LiveData, and the analytics event is logged after that.
         */
        fun onCheckoutBackClick(activity: CheckoutActivity, it: View) {
            val viewModel = activity.checkoutViewModel ?: return
            viewModel.dismissSheetRequest.value = true
            AnalyticsUtils.logBackButtonClickEvent(
                viewModel.applicationContext, "Checkout Back Button", "L1 Checkout Screen", false
            )
        }

        /**
         * Verify tap on the OTP step. A six-digit OTP switches to the submitting container and
         * calls verifyOtp with the stored phone number. Any other length, such as "12345", shows
         * the invalid-OTP message. The !! reads need the OTP field and the view model.
         */
        fun onOtpFieldClick(activity: CheckoutActivity, view: View) {
            activity.otpErrorText?.text = ""
            activity.otpEditText!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // From then on, every edit hides the progress bar and clears the message in
                    // otpVerifyErrorText.
                    activity.progressBar?.visibility = View.GONE
                    activity.otpVerifyErrorText?.text = ""
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

            // A complete OTP has six digits
            if (activity.otpEditText!!.text.length == 6) {
                // The submitting container stays in place of the buttons until showOtpVerifyError
                // puts them back.
                activity.otpContainer?.visibility = View.VISIBLE
                activity.otpLayout?.visibility = View.GONE
                activity.otpVerifyErrorText?.text = ""
                activity.checkoutViewModel!!.verifyOtp(
                    activity.verificationPhoneNumber.orEmpty(),
                    activity.otpEditText?.text.toString()
                )
            } else {
                activity.otpVerifyErrorText?.text =
                    activity.applicationContext?.getString(R.string.payu_otp_invalid)
            }
        }

        fun onDismissClick(activity: CheckoutActivity, it: View?) {
            // Closes the sheet, then opens the offer details again.
            activity.dismissBottomSheet()
            activity.checkoutViewModel?.showOfferDetails()
        }

        fun onClearPhoneClick(activity: CheckoutActivity, it: View?) {
            // The stored number and the field are both cleared, and the clear icon is hidden.
            activity.verificationPhoneNumber = ""
            // Once bindGvViews has run, replacing the text also fires its watcher, which hides
            // gvOtpErrorText as well.
            activity.gvPhoneEditText?.text =
                Editable.Factory.getInstance().newEditable(activity.verificationPhoneNumber)
            activity.gvClearPhoneIcon?.visibility = View.GONE
        }

        fun onDismissRequest(activity: CheckoutActivity, dismiss: Boolean) {
            // The sheet is dismissed only for a true request; otherwise the call does nothing.
            if (dismiss) activity.dismissBottomSheet()
        }

        fun updateResendTimer(activity: CheckoutActivity, remainingTime: Int) {
            // Above 1 second, the resend text shows the countdown, greyed out and not clickable;
            // at 1 or less it becomes the clickable resend link. For example, 40 shows a countdown
            // of 40, and with the OTP field empty the hint shows a reading timer of 25 while the
            // spinner shows.
            if (remainingTime > 1) {
                activity.resendOtpTimerText?.text = activity.applicationContext?.getString(
                    R.string.payu_resend_otp_counter, "" + remainingTime
                )
                activity.resendOtpTimerText?.isClickable = false
                activity.resendOtpTimerText?.setTextColor(
                    ContextCompat.getColor(
                        activity.baseContext, R.color.payu_color_7b7b7b
                    )
                )
            } else {
                activity.resendOtpTimerText?.isClickable = true
                activity.resendOtpTimerText?.text =
                    activity.applicationContext?.getString(R.string.payu_resend_otp)
                activity.resendOtpTimerText?.setTextColor(
                    ContextCompat.getColor(
                        activity.baseContext, R.color.payu_color_053bc1
                    )
                )
            }
            // For the first 15 seconds the OTP is awaited automatically while the field is empty
            if (remainingTime > 15 && activity.otpEditText!!.text.isEmpty()) {
                activity.otpEditText!!.hint =
                    activity.applicationContext?.getString(
                        R.string.payu_reading_otp_timer,
                        "" + (remainingTime - 15)
                    )
                activity.progressBar?.visibility = View.VISIBLE
            } else {
                // At 15 seconds or less, or once anything has been typed, the hint returns to the
                // enter-OTP text and the spinner hides. The !! reads need the OTP field to be
                // bound.
                activity.otpEditText!!.hint =
                    activity.applicationContext?.getString(R.string.payu_enter_otp)
                activity.progressBar?.visibility = View.GONE
            }
        }

        fun setOtpErrorText(activity: CheckoutActivity, message: String?) {
            // Resend errors are written into otpErrorText.
            activity.otpErrorText?.text = message
        }

        fun showKeyboard(activity: CheckoutActivity) {
            // Forces the soft keyboard up through the input method manager.
            val imm = activity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager?
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        /**
         * Shows the CVV tooltip through LiveData. isSnackBarShownLive true brings up the overlay,
         * and the toolTipLiveData observer anchors the tooltip to cvvIcon. The info view argument
         * is not used.
         */
        fun onCvvInfoClick(activity: CheckoutActivity, savedCardOption: SavedCardOption, infoView: View?) {
            activity.checkoutViewModel?.let { viewModel ->
                val cardScheme = savedCardOption.cardBinInfo?.cardScheme

                viewModel.isSnackBarShownLive.value = true
                // The one scheme matched below gets the card security code title, text and image.
                // Any other scheme, or none, gets the CVV ones.
                viewModel.toolTipLiveData.value = when (cardScheme) {
                    CardScheme.AMEX -> ToolTipModel(
                        viewModel.applicationContext.getString(R.string.payu_what_is_csc),
                        viewModel.applicationContext.getString(R.string.payu_the_card_security_code),
                        R.drawable.payu_tt_amex_cvv
                    )
                    else -> ToolTipModel(
                        viewModel.applicationContext.getString(R.string.payu_what_is_cvv),
                        viewModel.applicationContext.getString(R.string.payu_the_card_verification_value),
                        R.drawable.payu_tt_cvv
                    )
                }
            }
        }


        /**
         * Hides or shows the bottom view.
         *
         * @param hideBottomView Whether the bottom view should be hidden.
         */
        fun CheckoutActivity.onHideBottomView(hideBottomView: Boolean) {
            // True hides the bottom view and false shows it.
            if (hideBottomView) {
                bottomView?.visibility = View.GONE
            } else {
                bottomView?.visibility = View.VISIBLE
            }
        }

        /**
         * Shows a SnackBar with the message and icon of the given model.
         */
        fun CheckoutActivity.showSnackBar(model: SnackBarModel?) {
            // A null model shows nothing.
            model?.let {
                ViewUtils.showSnackBar(it.message, it.icon, this)
            }
        }

        /**
         * Binds the pay button for the selected saved card option.
         *
         * @param event The selected saved card option.
         */
        fun CheckoutActivity.showSavedCardButton(event: SavedCardOption?) {
            // Binds into rootView, so a sheet must have inflated first.
            event?.let {
                bindPayButton(it, rootView)
            }
        }

        /**
         * Binds the pay button for the selected Sodexo card option.
         *
         * @param event The selected Sodexo card option.
         */
        fun CheckoutActivity.showSodexoCardButton(event: SodexoCardOption?) {
            // Binds into rootView, like the saved card variant above.
            event?.let {
                bindPayButton(it, rootView)
            }
        }

        /**
         * Stores the selected payment option and binds the pay button for it.
         */
        fun CheckoutActivity.onPaymentOptionSelected(paymentOption: PaymentOption?) {
            // A null value keeps the earlier choice in selectedPaymentOption.
            paymentOption?.let {
                selectedPaymentOption = it
                bindPayButton(it, rootView)
            }
        }

        /**
         * Applies a character length limit to the CVV EditText input field and tracks
         * whether the entered CVV has the full length.
         *
         * @param cvvLength The maximum number of characters allowed in the CVV field.
         */
        fun CheckoutActivity.applyCvvLength(cvvLength: Int) {
            // Setting the filters replaces any earlier filters on the field. With cvvLength 3, the
            // field takes at most 3 characters; typing "12" writes false to payButtonEnabled and
            // "123" writes true, which updatePayButtonState turns into an enabled pay button.
            cvvEditText2?.filters = arrayOf(InputFilter.LengthFilter(cvvLength))
            cvvEditText2?.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                    // No action needed
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // No action needed
                }

                override fun afterTextChanged(s: Editable) {
                    checkoutViewModel?.apply {
                        val cvv = s.toString()
                        // cvvTextChanged is set on each edit, before the length check.
                        cvvTextChanged.value = true
                        payButtonEnabled.value = cvv.length == cvvLength
                    }
                }
            })
        }

        /**
         * Displays an image tooltip anchored to the CVV icon.
         *
         * @param model The model containing tooltip details.
         */
        fun CheckoutActivity.showToolTip(model: ToolTipModel?) {
            model?.let {
                // The tooltip is anchored to the CVV icon inside bottomViewLayout, both set by
                // bindSavedCardOption. The !! needs that icon to be bound.
                ViewUtils.showImageToolTip(this, cvvIcon!!, bottomViewLayout, it)
            }
        }

        /**
         * Handles the hiding of the tooltip.
         *
         * @param value A boolean indicating whether to dismiss the tooltip.
         */
        fun handleHideToolTip(value: Boolean) {
            // Only true hides the tooltip.
            if (value) ViewUtils.hideToolTip()
        }

        /**
         * Updates the saved card sheet's offer text.
         *
         * @param offerMessage The text to show.
         */
        fun CheckoutActivity.setSavedCardOfferText(offerMessage: String?) {
            savedCardOfferText?.text = offerMessage
        }

        /**
         * Fetches the ads information when the list is received.
         *
         * @param list The received list.
         */
        fun CheckoutActivity.fetchAds(list: ArrayList<*>?) {
            // The list is not read; each call asks the API layer for ads information through the
            // ads view model.
            adsViewModel?.also { adsViewModel ->
                SdkUiInitializer.apiLayer?.fetchAdsInformation(adsViewModel)
            }
        }

        /**
         * Shows the ads banner image and records its impression.
         *
         * @param uiImageDetails The details of the banner image to be shown
         */
        fun CheckoutActivity.showAdsImage(uiImageDetails: ImageDetails?) {
            // The banner image is set for any details, but the impression is saved only when the
            // ads info carries a request id.
            uiImageDetails?.let {
                ImageViewUtils.setImage(adsBannerView, it)
                adsViewModel?.adsInfoData?.value?.requestId?.let { requestId ->
                    adsViewModel?.let {
                        SdkUiInitializer.apiLayer?.saveAdsImpression(requestId)
                    }
                }
            }
        }

        /**
         * Updates the toolbar state once the app bar offset has changed.
         */
        fun CheckoutActivity.onAppBarOffsetChanged(
            appBarLayout: AppBarLayout?, verticalOffset: Int
        ) {
            // Posting defers the header update until the offset callback has returned. The offset
            // used is the one captured when the callback ran.
            appBarLayout?.post {
                updateAppBarState(verticalOffset, appBarLayout, this)
            }
        }

        fun updateAppBarState(
            verticalOffset: Int, appBarLayout: AppBarLayout, activity: CheckoutActivity
        ) {
            // With a total scroll range of 300 px, an offset of -280 counts as collapsed (280 >
            // 270), while -250 does not.
            val isCollapsed = Math.abs(verticalOffset) > appBarLayout.totalScrollRange * 0.9

            if (isCollapsed) {
                val headerText = activity.headerTextView?.text
                if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty()
                    && HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                ) {
                    activity.collapsingToolbar?.apply {
                        setCollapsedTitleTextColor(
                            Color.parseColor(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                        )
                    }

                }
                // When collapsed, the title joins the merchant name and the amount text, so a
                // toolbarTitle of Store with an amount text of ₹499.00 shows "Store ₹499.00".
                activity.collapsingToolbar?.title = "${activity.toolbarTitle} $headerText"
                activity.collapsedOrderIcon?.visibility = View.VISIBLE
                // No end margin and a start margin for the collapsed toolbar
                activity.collapsedOrderIcon?.let { collapsedView ->
                    val layoutParams = collapsedView.layoutParams as LinearLayout.LayoutParams

                    // Resolve the desired end margin from resources based on current context
                    val endMarginPx: Int =
                        collapsedView.resources.getDimension(R.dimen.payu_dimen_0dp)
                            .toInt()

                    // Resolve the desired start margin from resources based on current context
                    val startMarginPx: Int =
                        collapsedView.resources.getDimension(R.dimen.payu_dimen_4dp)
                            .toInt()

                    // Set end and start margins in pixels. The params are applied only when they
                    // change, since applying them lays the app bar out again, which calls back here.
                    if (layoutParams.marginEnd != endMarginPx || layoutParams.marginStart != startMarginPx) {
                        layoutParams.marginEnd = endMarginPx
                        layoutParams.marginStart = startMarginPx

                        // Apply updated layout parameters back to the view
                        collapsedView.layoutParams = layoutParams
                    }
                }
                // The offer menu text is hidden while collapsed.
                activity.offerMenuText?.visibility = View.GONE

                ViewUtils.updateSVGColor(
                    activity,
                    activity.collapsedOrderIcon!!,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
            } else {
                // When expanded, the title is the merchant name alone.
                activity.collapsingToolbar?.title = activity.toolbarTitle
                if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty()
                    && HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                ) {
                    activity.collapsingToolbar?.apply {
                        setExpandedTitleColor(
                            Color.parseColor(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                        )
                    }

                }
                activity.collapsedOrderIcon?.visibility = View.INVISIBLE
                // Negative end margin and no start margin for the expanded toolbar
                activity.collapsedOrderIcon?.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    val endMargin =
                        it.resources.getDimension(R.dimen.payu_ck_right_padding_negative)
                    val startMargin = it.resources.getDimension(R.dimen.payu_dimen_0dp)
                    if (layoutParams.marginEnd != endMargin.toInt() || layoutParams.marginStart != startMargin.toInt()) {
                        layoutParams.marginEnd = endMargin.toInt()
                        layoutParams.marginStart = startMargin.toInt()
                        it.layoutParams = layoutParams
                    }
                }
                // The offer text and arrow come back only when offers are known.
                if (!activity.offerInfoList.isNullOrEmpty()) {
                    activity.offerMenuText?.visibility = View.VISIBLE
                    activity.offerArrowIcon?.visibility = View.VISIBLE
                } else {
                    activity.offerMenuText?.visibility = View.GONE
                    activity.offerArrowIcon?.visibility = View.GONE
                }
            }

            // Progress is the share of the range scrolled: an offset of -150 in a range of 300
            // gives 0.5. A range of 0 gives NaN or infinity, which neither branch of
            // applyScrollProgress matches.
            val scrollProgress = Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
            activity.applyScrollProgress(scrollProgress)
        }

        /**
         * Sets the close flag on the view model and dismisses the bottom sheet.
         *
         * @param view The clicked view.
         */
        fun CheckoutActivity.onCloseButtonClicked(view: View?) {
            checkoutViewModel?.apply {
                // bnplLoaded is set before the sheet is dismissed. This path does not reset the
                // sheet state.
                bnplLoaded.setValue(true)
            }
            bottomSheet?.dismiss()
        }

        /**
         * Removes the selected offer and hides the offer layouts.
         */
        fun CheckoutActivity.onRemoveOfferClicked(
            offerBankLayout: LinearLayout?, offerPaymentMethods: LinearLayout?, view: View?
        ) {
            offerBankLayout?.visibility = View.GONE
            offerPaymentMethods?.visibility = View.GONE

            // Clear any previously selected offer and reset the UI state
            checkoutViewModel?.apply {
                // InternalConfig.offerInfo is global, so clearing it affects every later read,
                // including the offer check in onPayByClicked and the order details sheet.
                InternalConfig.offerInfo = null
                selectedIndex = -1
                isLoading = false
            }
        }

        /**
         * Requests focus for the specified [v] when it's clicked.
         *
         * @param v The `RelativeLayout` that should be focused upon click.
         */
        fun requestFocusOnClick(v: RelativeLayout, view: View?) {
            // Focus goes to v whichever view was actually clicked.
            v.requestFocus()
        }

        /**
         * Handles the click event of the "Pay" button. Repeated taps within a second are ignored.
         * Without an internet connection a SnackBar is shown. If an offer is selected, the offer
         * is validated for the payment option's category; otherwise, the payment is started.
         *
         * @param paymentOption The selected PaymentOption to make a payment.
         */
        fun CheckoutActivity.onPayByClicked(
            paymentOption: PaymentOption,
            view: View?
        ) {
            // Prevent rapid/multiple taps
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
            // The time is stored before the network check, so an offline tap also blocks another
            // tap for a second.
            lastClickTime = SystemClock.elapsedRealtime()

            // Check for internet availability
            if (!ViewUtils.isInternetAvailable(applicationContext)) {
                dismissBottomSheet()
                NetworkManager.registerReceiver(applicationContext)
                ViewUtils.showSnackBar(
                    this.resources.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet, this
                )
                return
            }

            // Extract payment details
            val pg = Utils.getValueFromPaymentOption(
                "pg", paymentOption.otherParams as HashMap<String, Any?>
            ) as String?
            val bankCode = Utils.getValueFromPaymentOption(
                "bankCode", paymentOption.otherParams as HashMap<String, Any?>
            ) as String?
            val offerCategory = Utils.getCategoryForOffer(pg)

            // pg from otherParams picks the offer category, and bankCode goes along with the
            // validation request.
            if (Utils.isOfferSelected()) {
                // If an offer is selected, validate it
                if (offerCategory != null) {
                    SdkUiInitializer.apiLayer?.validateOfferDetails(
                        offerCategory, null, bankCode, null, this
                    )
                } else {
                    // With an offer selected but no category for this pg, the sheet closes and the
                    // use-offer sheet opens with false, instead of a payment.
                    bottomSheet?.dismiss()
                    checkoutViewModel?.openUseOfferSheet(false)
                }
                // The offer branch returns in both cases. The payment then continues only from
                // onValidateOfferResponse or from the use-offer sheet's pay button.
                return
            }

            // Handle regular payment without offers
            AnalyticsUtils.logMakePaymentEvent(
                applicationContext, paymentOption
            )
            // Without a selected offer, the event is logged and payment starts with the tapped
            // option.
            checkoutViewModel?.initiatePayment(paymentOption)
        }

    }
}
