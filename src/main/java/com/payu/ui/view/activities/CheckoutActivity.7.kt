package com.payu.ui.view.activities

import android.graphics.Color
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.SnackBarModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.HexColorValidator
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.AdsViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import kotlin.math.roundToInt

class CheckoutActivity : AppCompatActivity(), RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    var checkoutViewModel: PaymentViewModel? = null
    var adsViewModel: AdsViewModel? = null

    var headerText: TextView? = null
    var headerText2: TextView? = null
    var headerText3: TextView? = null
    var headerTextView: TextView? = null

    var collapsingToolbar: CollapsingToolbarLayout? = null
    var offerArrowIcon: ImageView? = null
    var backButton: ImageView? = null
    var collapsedOrderIcon: ImageView? = null
    var adsBannerView: ImageView? = null
    var cvvIcon: ImageView? = null

    var toolbarTitle: String? = null

    var lastClickTime: Long = 0L

    var offerInfoList: ArrayList<OfferInfo>? = null
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var progressBar: ProgressBar? = null
    /**
     * This holds the back button's full size in pixels. Until it is set, applyScrollProgress
     * computes every size as 0.
     */
    var appBarScale: Float = 0f
    var bottomView: RelativeLayout? = null
    var bottomSheet: RoundedCornerBottomSheet? = null
    var rootView: View? = null
    var cvvEditText2: EditText? = null
    var containerLayout: LinearLayout? = null
    var bottomViewLayout: RelativeLayout? = null
    var selectedPaymentOption: PaymentOption? = null


    /**
     * Updates the status bar color.
     *
     * @param color The color to apply to the status bar.
     */
    fun applyStatusBarColor(color: Int) {
        val window = window
        // The status bar colour takes effect only when the translucent flag is cleared and the
        // window draws the system bar backgrounds.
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
        when {
            // The two ranges overlap at exactly 0.15, and `when` takes the first match, so 0.15
            // fades the header instead of resetting it to full alpha.
            scrollProgress in 0.15f..1f -> {
                headerTextView?.apply {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                    // Only update alpha (fade) between 0.15 and 1.0
                    alpha = 0.35f * (1 - scrollProgress)
                }
                backButton?.apply {
                    requestLayout()
                    if (scrollProgress < 1f) {
                        // The back button shrinks linearly with progress. For example, an
                        // appBarScale of 48 at progress 0.5 gives 24 px. At 1f the size is left as
                        // it was.
                        val newSize = appBarScale - (appBarScale * scrollProgress)
                        // The params are changed in place rather than reassigned, so the
                        // requestLayout call above is what makes the new size get measured.
                        layoutParams.apply {
                            height = newSize.roundToInt()
                            width = newSize.roundToInt()
                        }
                    }
                }
            }

            scrollProgress in 0f..0.15f -> {
                headerTextView?.apply {
                    alpha = 1f
                }
                backButton?.apply {
                    alpha = 1f
                    // The full size is restored only at exactly 0f and only when it differs, so
                    // repeated offset callbacks near the top don't trigger extra layout passes.
                    if (scrollProgress == 0f && layoutParams.height != appBarScale.toInt()) {
                        layoutParams = layoutParams.apply {
                            height = appBarScale.toInt()
                            width = appBarScale.toInt()
                        }
                    }
                }
            }
        }

    }

    companion object {

        /**
         * Hides or shows the bottom view.
         *
         * @param hideBottomView Whether the bottom view should be hidden.
         */
        fun CheckoutActivity.onHideBottomView(hideBottomView: Boolean) {
            // GONE removes the bottom view from the layout entirely, so the surrounding content
            // reclaims its space.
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
            event?.let {
                bindPayButton(it, rootView)
            }
        }

        /**
         * Stores the selected payment option and binds the pay button for it.
         */
        fun CheckoutActivity.onPaymentOptionSelected(paymentOption: PaymentOption?) {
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
            // Assigning filters replaces any filters already on the field. The length cap means
            // the text can never exceed cvvLength, so the equality check below acts as a
            // "complete" check.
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
                        // This is set on every edit, including deletions.
                        cvvTextChanged.value = true
                        // For example, with a cvvLength of 3, "12" gives false and "123" gives
                        // true.
                        resultShown.value = cvv.length == cvvLength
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
                // cvvIcon must be set before a tooltip model arrives; the `!!` throws otherwise.
                ViewUtils.showImageToolTip(this, cvvIcon!!, bottomViewLayout, it)
            }
        }

        /**
         * Handles the hiding of the tooltip.
         *
         * @param value A boolean indicating whether to dismiss the tooltip.
         */
        fun handleHideToolTip(value: Boolean) {
            if (value) ViewUtils.hideToolTip()
        }

        /**
         * Updates the header text.
         *
         * @param headerMessage The new text message to be set for the header.
         */
        fun CheckoutActivity.setHeaderText(headerMessage: String?) {
            headerText2?.text = headerMessage
        }

        /**
         * Fetches the ads information when the list is received.
         *
         * @param list The received list.
         */
        fun CheckoutActivity.fetchAds(list: ArrayList<*>) {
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
            uiImageDetails?.let {
                ImageViewUtils.setImage(adsBannerView, it)
                // An impression is saved only when image details are present, the ads data carries
                // a requestId, and adsViewModel is non-null.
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
            // The update is deferred until after the current layout pass, but it uses the offset
            // captured at call time.
            appBarLayout?.post {
                updateAppBarState(verticalOffset, appBarLayout, this)
            }
        }

        fun updateAppBarState(
            verticalOffset: Int, appBarLayout: AppBarLayout, activity: CheckoutActivity
        ) {
            // The app bar counts as collapsed once it has scrolled past 90% of its range. For
            // example, with a totalScrollRange of 200 px, an offset of -181 collapses it and -180
            // does not.
            val isCollapsed = Math.abs(verticalOffset) > appBarLayout.totalScrollRange * 0.9

            if (isCollapsed) {
                val headerText = activity.headerTextView?.text
                // The colour is applied only to a non-empty, validated hex string, because
                // Color.parseColor throws IllegalArgumentException on input it cannot parse.
                if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty()
                    && HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                ) {
                    activity.collapsingToolbar?.apply {
                        setCollapsedTitleTextColor(
                            Color.parseColor(SdkUiInitializer.apiLayer?.config?.baseTextColor)
                        )
                    }

                }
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

                    // Set end and start margins in pixels
                    layoutParams.marginEnd = endMarginPx
                    layoutParams.marginStart = startMarginPx

                    // Apply updated layout parameters back to the view
                    collapsedView.layoutParams = layoutParams
                }
                // In the collapsed state the offer text is always hidden, whether or not offers
                // exist.
                activity.headerText3?.visibility = View.GONE

                // collapsedOrderIcon must be set by now; the `!!` throws if it is null.
                ViewUtils.updateSVGColor(
                    activity,
                    activity.collapsedOrderIcon!!,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
            } else {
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
                // INVISIBLE keeps the icon's space in the expanded layout, unlike GONE.
                activity.collapsedOrderIcon?.visibility = View.INVISIBLE
                // Negative end margin and no start margin for the expanded toolbar
                activity.collapsedOrderIcon?.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    val endMargin =
                        it.resources.getDimension(R.dimen.payu_ck_right_padding_negative)
                    val startMargin = it.resources.getDimension(R.dimen.payu_dimen_0dp)
                    layoutParams.marginEnd = endMargin.toInt()
                    layoutParams.marginStart = startMargin.toInt()
                    it.layoutParams = layoutParams
                }
                // The offer text and arrow appear only when the toolbar is expanded and at least
                // one offer exists.
                if (!activity.offerInfoList.isNullOrEmpty()) {
                    activity.headerText3?.visibility = View.VISIBLE
                    activity.offerArrowIcon?.visibility = View.VISIBLE
                } else {
                    activity.headerText3?.visibility = View.GONE
                    activity.offerArrowIcon?.visibility = View.GONE
                }
            }

            // Progress is the scrolled fraction of the range, so an offset of -50 over a range of
            // 200 gives 0.25. Values outside 0..1 match neither branch of applyScrollProgress and
            // change nothing.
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
                // InternalConfig.offerInfo is shared through InternalConfig rather than held by
                // this view model, so clearing it here affects every reader of InternalConfig.
                InternalConfig.offerInfo = null
                selectedOfferIndex = -1
                setLoading(false)
            }
        }

        /**
         * Requests focus for the specified [v] when it's clicked.
         *
         * @param v The `RelativeLayout` that should be focused upon click.
         */
        fun requestFocusOnClick(v: RelativeLayout, view: View?) {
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
            // The timestamp is recorded before the connectivity check, so a tap rejected for
            // having no internet still starts a new 1-second window.
            lastClickTime = SystemClock.elapsedRealtime()

            // Check for internet availability
            if (!ViewUtils.isInternetAvailable(applicationContext)) {
                resetCheckoutState()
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

            // When an offer is selected, this path returns without logging the payment event or
            // updating the payment state. This activity is passed as the OnValidateOfferListener
            // for the validation.
            if (Utils.isOfferSelected()) {
                // If an offer is selected, validate it
                if (offerCategory != null) {
                    SdkUiInitializer.apiLayer?.validateOfferDetails(
                        offerCategory, null, bankCode, null, this
                    )
                } else {
                    // A pg without an offer category skips validation; the sheet is dismissed and
                    // the view model is told not to show the offer sheet.
                    bottomSheet?.dismiss()
                    checkoutViewModel?.showUseOfferSheet(false)
                }
                return
            }

            // Handle regular payment without offers
            AnalyticsUtils.logMakePaymentEvent(
                applicationContext, paymentOption
            )
            checkoutViewModel?.updatePaymentStateForOption(paymentOption)
        }

    }

    /**
     * Copies the bank and payment details of [source] into [paymentOption].
     */
    fun copyPaymentOptionDetails(paymentOption: PaymentOption, source: PaymentOption) {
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
        val imageRequest = ImageParam(
            paymentOption,
            false,
            R.drawable.payu_credit_debit_cards
        )

        // The logo is requested through a BankLogoListener bound to the given view, so it is
        // applied to that view and not to the activity's rootView.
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

        payButton?.text = getString(R.string.payu_pay_by, paymentOption.bankName)
        // setOnClickListener replaces any earlier listener, so the button always pays with the
        // option from the most recent bind.
        payButton?.setOnClickListener {
            onPayByClicked(paymentOption, it)
        }
    }

    /**
     * Sets the click listeners of the pay button, the "use another offer" text and the close icon.
     */
    fun setBottomSheetClickListeners(view: View?) {
        val payButton = view?.findViewById<Button>(R.id.btnPayBy)
        val useAnotherOfferText = view?.findViewById<TextView>(R.id.tvUseAnotherOffer)
        val closeIcon = view?.findViewById<ImageView>(R.id.ivCloseIcon)
        // This overrides the listener set in bindPayButton on the same view. Whichever of the two
        // runs last decides what the pay button does.
        payButton?.setOnClickListener {
            onOfferPayButtonClicked(this, it)
        }
        useAnotherOfferText?.setOnClickListener {
            onUseAnotherOfferClick(this, it)
        }
        closeIcon?.setOnClickListener {
            onCloseIconClicked(this, it)
        }
    }

}
