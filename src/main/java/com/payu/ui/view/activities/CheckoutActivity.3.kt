package com.payu.ui.view.activities

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.AdsPayuIdDetailsModel
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ImageDetails
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.WalletOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.AdsViewModel
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Checkout screen. It handles bottom-sheet callbacks, clicks, CVV focus and offer-validation
 * results, and keeps the chosen payment across recreation.
 */
class CheckoutActivity : AppCompatActivity(), RoundedCornerBottomSheet.OnBottomSheetListener, View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    var orderDetailsList: ArrayList<OrderDetails>? = null
    var appBarLayout: RelativeLayout? = null
    var checkoutLayout: RelativeLayout? = null
    var bottomLayout: RelativeLayout? = null

    //Layout
    var bottomBarLayout: RelativeLayout? = null
    var footerLayout: LinearLayout? = null
    var bottomBar: LinearLayout? = null
    var headerText3: TextView? = null
    var fragmentHolderLayout: LinearLayout? = null
    var bottomViewLayout: RelativeLayout? = null

    var bottomAdsLayout: RelativeLayout? = null

    var backButtonIcon: ImageView? = null
    var offerArrowIcon: ImageView? = null
    var headerText: TextView? = null

    var cardCountText: TextView? = null
    var footerText: TextView? = null

    var amountText: TextView? = null
    var closeIcon: ImageView? = null
    var otpContainer: RelativeLayout? = null

    var otpLayout: LinearLayout? = null

    var collapsedOrderIcon: ImageView? = null
    var adsBannerView: ImageView? = null

    var checkoutViewModel: PaymentViewModel? = null
    var adsViewModel: AdsViewModel? = null

    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    lateinit var collapsingToolbar: CollapsingToolbarLayout
    var backButton: ImageView? = null
    var toolbarTitle: String? =null

    var hasSelectedPayment: Boolean = false
    var bottomSheetShown: Boolean = false
    var savedCardOption: SavedCardOption? = null
    var cardBin: String? = null
    var paymentUrl: String? = null
    var selectedPaymentOption: PaymentOption? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw the status bar background in the primary dark colour
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.one_payu_colorPrimaryDark)
        // The theme must be set before setContentView so the inflated views pick it up.
        setTheme(R.style.OnePayuTheme)
        setContentView(R.layout.activity_checkout_collapsing)
        bottomBarLayout = findViewById(R.id.rl_bottom_bar)
        footerLayout = findViewById(R.id.llPaymentSection)
        val bottomView = findViewById<RelativeLayout>(R.id.rl_bottom_view)
        bottomBar = findViewById(R.id.llOrderDetails)
        bottomAdsLayout = findViewById(R.id.rl_bottom_ads)
        checkoutLayout = findViewById(R.id.rlCheckout)
        backButtonIcon = bottomBarLayout?.findViewById(R.id.ivPayuLogo)
        headerText = bottomBarLayout?.findViewById(R.id.tvPrivacyPolicy)
        amountText = bottomBar?.findViewById(R.id.tv_order_details)
        closeIcon = bottomBar?.findViewById(R.id.ivOrderDetails)
        val payButtonLayout = findViewById<RelativeLayout>(R.id.btnPaylayout)
        bottomLayout = findViewById(R.id.rlfragment)
        adsBannerView = bottomAdsLayout?.findViewById(R.id.tv_ads_banner)
        bottomBarLayout?.setOnClickListener(this)
        footerLayout?.setOnClickListener(this)
        findViewById<NestedScrollView>(R.id.scrollViewActivity)?.apply {
            clipToOutline = true
        }
        bottomBar?.setOnClickListener(this)
        // Tint the logo and header text white on a dark primary colour and black on a light one,
        // so they stay readable.
        if (ViewUtils.isDarkColor(ViewUtils.getComputedColor(this, R.color.one_payu_colorPrimary))) {
            backButtonIcon?.setColorFilter(resources.getColor(R.color.payu_color_ffffff), PorterDuff.Mode.SRC_IN)
            headerText?.setTextColor(resources.getColor(R.color.payu_color_ffffff))
        } else {
            backButtonIcon?.setColorFilter(resources.getColor(R.color.payu_color_000000), PorterDuff.Mode.SRC_IN)
            headerText?.setTextColor(resources.getColor(R.color.payu_color_000000))
        }
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.clCheckout)
        appBarLayout = findViewById(R.id.rl_app_bar)
        headerText?.setOnClickListener(this)
        initViews()
        setupViewModels()
        amountText?.setTextColor(ContextCompat.getColor(this, R.color.one_payu_baseTextColor))
        amountText?.alpha = 0.8f
        closeIcon?.setColorFilter(ContextCompat.getColor(applicationContext, R.color.one_payu_baseTextColor), PorterDuff.Mode.SRC_IN)
        closeIcon?.alpha = 0.8f
        // Null when the API layer or its config is not available.
        orderDetailsList = SdkUiInitializer.getApiLayer()?.config?.cartDetails

        //order details
        bottomBar?.setVisibility(View.VISIBLE)

        if(savedInstanceState?.getBoolean("isBottomSheetVisible") != null) {
            bottomSheetShown = savedInstanceState.getBoolean("isBottomSheetVisible")
        }
        // A parcelled PaymentOption means a payment was chosen before recreation. cardBin and
        // paymentUrl come back from the keys onSaveInstanceState writes for a UPI package name and
        // a wallet phone number.
        if(savedInstanceState?.getParcelable<PaymentOption>("paymentOption") != null) {
            hasSelectedPayment = true
            selectedPaymentOption = savedInstanceState.getParcelable("paymentOption")
            if (savedInstanceState.get("packagename") != null) {
                cardBin = savedInstanceState.getString("packagename")
            }
            if (savedInstanceState.get("phonenumber") != null) {
                paymentUrl = savedInstanceState.getString("phonenumber")
            }
        }

        // A non-null "cardToken" is what marks a saved card. Each other field is copied only when
        // its key is present, so missing keys leave the SavedCardOption defaults in place.
        if (savedInstanceState?.getString("cardToken") != null) {
            hasSelectedPayment = true
            savedCardOption = SavedCardOption()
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
                val myIntValue = savedInstanceState.getSerializable("paymentType") as PaymentType
                savedCardOption?.paymentType = myIntValue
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

            // cardBinInfo is attached even when neither scheme nor type was saved, so the restored
            // option never has a null cardBinInfo from this path.
            savedCardOption?.cardBinInfo = cardBinInfo
            // This runs after setupViewModels(), so the rebuilt card can go back into the view
            // model as the current selection.
            checkoutViewModel?.selectedOption = savedCardOption
        }

        //observe the viewmodel.

        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.payu_checkout_menu, menu)
        return true
    }

    /**
     * Resets the API layer and drops the network receiver and the layout listener on
     * bottomViewLayout, so none outlive this screen.
     */
    public override fun onDestroy() {
        super.onDestroy()
        SdkUiInitializer.getApiLayer()?.reset()
        ViewUtils.hideProgressDialog()
        NetworkManager.unRegisterReceiver(applicationContext)
        ViewUtils.removeViewTreeListener(globalLayoutListener, bottomViewLayout)

    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.etCvv -> {
                if(hasFocus) {
                    // pageIndex carries a drawable resource id here: the highlighted field
                    // background shown while the CVV field has focus.
                    checkoutViewModel?.pageIndex?.value = R.drawable.payu_rounded_corner_image_for_edittext_highlighted
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handleBackPress runs first, and the item is still passed to super.
        if (item.itemId == android.R.id.home) {
            handleBackPress()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs every time the menu is prepared. The menu views are looked up again from the action
     * view, and the shake on the offer arrow restarts each time.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.findItem(R.id.payu_custom_menu)
        val view = menuItem?.actionView
        headerText3 = view?.findViewById(R.id.tvOffer)
        collapsedOrderIcon = view?.findViewById(R.id.ivOrderDetailsCollapsed)
        offerArrowIcon = view?.findViewById(R.id.ivOfferDetails)
        val animation = AnimationSet(true)
        animation.addAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        animation.setAnimationListener(DelayedAnimationListener(this, animation))
        offerArrowIcon?.startAnimation(animation)
        collapsedOrderIcon?.setColorFilter(ContextCompat.getColor(applicationContext, R.color.one_payu_baseTextColor), PorterDuff.Mode.SRC_IN)
        collapsedOrderIcon?.visibility = View.VISIBLE
        fragmentHolderLayout = view?.findViewById(R.id.llOfferAndOrderDetails)
        headerText3?.setOnClickListener(this)
        collapsedOrderIcon?.setOnClickListener(this)
        offerArrowIcon?.setOnClickListener(this)
        fragmentHolderLayout?.setOnClickListener(this)
        return true
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The sheet counts as visible only if the "bottomSheetFragment" fragment exists and is not
        // showing offer details. With no view model, the fragment being present is enough.
        if (supportFragmentManager.findFragmentByTag("bottomSheetFragment") != null) {
            if(checkoutViewModel != null) {
                if (checkoutViewModel!!.showOfferDetails) {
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
        if (checkoutViewModel?.selectedOption != null) {
            outState.putString("name", checkoutViewModel?.selectedOption?.bankName)
            // Requires isBankDown to be set on any selected option; a null here throws while
            // saving state.
            outState.putBoolean("isPaymentDown", checkoutViewModel?.selectedOption?.isBankDown!!)
        }

        // These keys match the ones onCreate reads to rebuild a SavedCardOption. Changing a key
        // here means changing it there too.
        if (checkoutViewModel?.selectedOption != null && checkoutViewModel?.selectedOption is SavedCardOption) {
            outState.putString("cardToken",
                (checkoutViewModel?.selectedOption as SavedCardOption).cardToken)
            outState.putString(
                "nameOnCard",
                (checkoutViewModel?.selectedOption as SavedCardOption).nameOnCard
            )
            outState.putString(
                "cardAlias",
                (checkoutViewModel?.selectedOption as SavedCardOption).cardAlias
            )
            outState.putString(
                "bankName",
                (checkoutViewModel?.selectedOption as SavedCardOption).bankName
            )
            outState.putString(
                "cardNumber",
                (checkoutViewModel?.selectedOption as SavedCardOption).cardNumber
            )
            outState.putSerializable(
                "cardScheme",
                (checkoutViewModel?.selectedOption as SavedCardOption).cardBinInfo
                    ?.cardScheme
            )
            outState.putSerializable(
                "cardType",
                (checkoutViewModel?.selectedOption as SavedCardOption).cardBinInfo
                    ?.cardType
            )
            outState.putSerializable(
                "paymentType",
                (checkoutViewModel?.selectedOption as SavedCardOption).paymentType
            )
            outState.putParcelable(
                "drawable",
                (checkoutViewModel?.selectedOption as SavedCardOption).drawable
            )
        }

        // The option is stored whole, and its type-specific field is stored under a separate key
        // that onCreate reads back.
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

    /**
     * Hide the keyboard so it is not left open while the screen is in the background.
     */
    public override fun onStop() {
        super.onStop()
        println("Jordan onStop called")
        ViewUtils.hideSoftKeyboard(this)
    }

    /**
     *  Called with the result of validating an offer for the selected payment option.
     */
    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        // A null result is treated like a valid offer. The payment is logged first, and only then
        // is the payment state updated.
        if(validateOfferInfo == null || validateOfferInfo.isValid == true) {
            selectedPaymentOption?.let {
                AnalyticsUtils.logMakePaymentEvent(applicationContext, it)
            }
            selectedPaymentOption?.let {
                checkoutViewModel?.updatePaymentStateForOption(it)
            }
        }
    }


    companion object {
         /**
          * The layout must contain img_merchant_logo. The lookup is assigned to a non-null
          * ImageView, so a missing view throws.
          */
         fun loadMerchantLogo(activity: CheckoutActivity, imageDetails: ImageDetails) {
            val ivMerchantLogo: ImageView = activity.findViewById(R.id.img_merchant_logo)
            ImageViewUtils.setImage(ivMerchantLogo, imageDetails)
        }

         fun updateAdsPayuId(activity: CheckoutActivity, payuId: String) {
                    val adsInformation = activity.adsViewModel?.adsInfoData?.value
                    val requestId = adsInformation?.requestId
                    val source = adsInformation?.source
                    // The update is sent only when the current ads info has both a requestId and a
                    // source; otherwise nothing is sent.
                    if (requestId != null &&
                            source != null &&
                            activity.adsViewModel != null
                    )
                        SdkUiInitializer.getApiLayer()?.updateAdsPayUId(
                                AdsPayuIdDetailsModel(
                                    requestId,
                                    payuId,
                                    source,
                                )
                            )
        }

        /**
         * Shows the order-details line and hides the OTP container in the same step.
         */
        fun showOrderDetailsText(activity: CheckoutActivity, show: String?) {
            activity.cardCountText?.text = show
            activity.otpLayout?.visibility = View.VISIBLE
            activity.otpContainer?.visibility = View.GONE
        }

        fun showOfferText(activity: CheckoutActivity, title: String?) {
            activity?.footerText?.text = title
            activity?.footerText?.visibility = View.VISIBLE
        }

        fun onHeaderClick(activity: CheckoutActivity, view: View) {
            activity.handleHeaderClick()
        }
    }

}
