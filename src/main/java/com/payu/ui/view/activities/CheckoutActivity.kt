package com.payu.ui.view.activities

import android.app.ProgressDialog
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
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
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.HexColorValidator
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.AdsViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.SmsOtpListener
import java.util.Stack

class CheckoutActivity : AppCompatActivity(), RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    var lastClickTime: Long = 0
    var toolbarDetailsLayout: LinearLayout? = null
    var orderDetailsList: ArrayList<OrderDetails>? = null
    var offerInfoList: ArrayList<OfferInfo>? = null
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var logoImageView: ImageView? = null
    var orderDetailsArrowIcon: ImageView? = null
    var amountTextView: TextView? = null
    var toolbarAmountText: TextView? = null
    var viewDetailsText: TextView? = null
    var isBottomSheetShown = false
    var otpInputLayout: LinearLayout? = null
    var otpMessageText: TextView? = null
    var otpErrorText: TextView? = null
    var resendOtpText: TextView? = null
    var headerLayout: RelativeLayout? = null
    var closeIcon: ImageView? = null
    var adsViewModel: AdsViewModel? = null
    var collapsingHeaderLayout: RelativeLayout? = null
    var toolbarBackgroundLayout: RelativeLayout? = null
    var footerLayout: RelativeLayout? = null
    var cardBin: String? = null
    var otpEditText: EditText? = null
    var progressBar: ProgressBar? = null
    var otpTimerText: TextView? = null
    var checkoutViewModel: PaymentViewModel? = null
    var otpProgressBar: ProgressBar? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var phoneTextView: TextView? = null
    var toolbarIcon: ImageView? = null
    var changeNumberText: TextView? = null
    var titleTextView: TextView? = null
    var phoneInputLayout: LinearLayout? = null
    var toolbarTitle: String? = null
    var phoneErrorText: TextView? = null
    var backButton: ImageView? = null
    var gvContainer: RelativeLayout? = null
    var offerIcon: ImageView? = null
    var hintTextView: TextView? = null
    var loaderLayout: LinearLayout? = null
    var footerText: TextView? = null
    var offersTextView: TextView? = null
    var phoneEditText: EditText? = null
    var appBarScale = 0f
    var cvvIcon: ImageView? = null
    var checkoutLayout: RelativeLayout? = null
    var appBarLayout: AppBarLayout? = null
    var progressDialog: ProgressDialog? = null
    var bottomSheet: RoundedCornerBottomSheet? = null
    var bottomSheetView: View? = null
    var cvvEditText: EditText? = null
    var verifyButton: Button? = null
    var cardIcon: ImageView? = null
    var bottomBar: LinearLayout? = null
    var overlayView: View? = null
    var contentLayout: RelativeLayout? = null
    var savedCardOption: SavedCardOption? = null
    var paymentUrl: String? = null
    var payResult: String? = null
    var hasSelectedPayment = false
    var selectedPaymentOption: PaymentOption? = null
    /**
     * Throws a NullPointerException while the activity is constructed unless
     * SdkUiInitializer.apiLayer and its payment params, with a phone, are set before launch.
     */
    var userPhone: String = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone!!
    var fragmentStack = Stack<FragmentModel>()

    companion object {

        @JvmStatic
        fun refreshCheckoutData(activity: CheckoutActivity) {
            // The start time is stamped before the config and payment-option requests go out, so
            // the measured duration covers both calls. onFetchStarted runs after they have been
            // issued.
            activity.checkoutViewModel?.let { viewModel ->
                viewModel.apiCallStartTime.value = System.currentTimeMillis()
                SdkUiInitializer.apiLayer?.fetchConfig()
                SdkUiInitializer.apiLayer?.fetchPaymentOptions(viewModel)
                viewModel.onFetchStarted()
            }
            // Offer details are requested separately and are skipped, like the calls above, when
            // no view model is attached.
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
            // The title is also kept in a field so it can be read back later without querying the
            // toolbar.
            activity.toolbarTitle = title
        }

        @JvmStatic
        fun showBottomSheet(activity: CheckoutActivity, layoutId: Int) {
            // The flag is set even when newInstance returns null and nothing is shown.
            activity.isBottomSheetShown = true
            val sheet = RoundedCornerBottomSheet.newInstance(layoutId)
            activity.bottomSheet = sheet
            sheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
        }

        @JvmStatic
        fun onShowGvSuccessView(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                // The view is drawn into the sheet's current content view. A false value leaves
                // the sheet unchanged.
                activity.showGvSuccessView(activity.bottomSheetView)
            }
        }

        @JvmStatic
        fun onShowGvFailureView(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                activity.showGvFailureView(activity.bottomSheetView)
            }
        }

        @JvmStatic
        fun onShowGvRetryView(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                activity.showGvRetryView(activity.bottomSheetView)
            }
        }

        // The verify button is enabled only for valid input while no error is shown
        @JvmStatic
        fun onOtpInputValid(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                val errorText = activity.otpErrorText
                // A null error view also keeps the button disabled, so verify is never enabled
                // before the OTP layout is bound.
                if (errorText != null && errorText.visibility == View.GONE) {
                    ViewUtils.enableView(activity.verifyButton)
                    return
                }
            }
            ViewUtils.disableView(activity.verifyButton)
        }

        @JvmStatic
        fun onOverlayVisibilityChanged(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                // The returned listener is kept so the hide branch can detach the same instance
                // from contentLayout.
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
            activity.otpInputLayout?.visibility = if (it) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun onOtpVerificationResult(activity: CheckoutActivity, it: Boolean?) {
            // Only an explicit false counts as a failure. A null result takes the success branch
            // and hides the error. Resend stays visible either way.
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
        fun onShowGvConsentView(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                activity.showGvConsentView(activity.bottomSheetView)
            }
        }

        @JvmStatic
        fun onOffersFetched(activity: CheckoutActivity, it: Boolean?) {
            // The `it` flag is ignored. The list is copied from InternalConfig even when it is
            // null or empty, and visibility follows its contents.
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
            // The back icon and toolbar views are updated only on a true result. The background
            // and status-bar colors below are applied on every call and fall back to resource
            // colors.
            if (it != null && it) {
                val backIcon = activity.resources.getDrawable(R.drawable.payu_left_arrow)
                ViewUtils.updateSVGColor(
                    activity,
                    backIcon,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
                activity.supportActionBar?.setHomeAsUpIndicator(backIcon)
                // These assertions throw if the views are not bound yet, so this must run after
                // layout inflation.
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
            // Color.parseColor throws IllegalArgumentException on malformed input. The value is
            // therefore checked for emptiness and hex format first, and either failure falls back
            // to the resource color.
            if (!SdkUiInitializer.apiLayer?.config?.primaryColorDark.isNullOrEmpty()) {
                if (HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.primaryColorDark)) {
                    activity.updateStatusBarColor(
                        Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColorDark)
                    )
                } else {
                    activity.updateStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
                }
            } else {
                activity.updateStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
            }
            if (!SdkUiInitializer.apiLayer?.config?.merchantLogoUrl.isNullOrEmpty()) {
                val url = SdkUiInitializer.apiLayer?.config?.merchantLogoUrl
                if (url != null) {
                    // The bitmap is delivered through the view model, so without one the logo is
                    // not requested at all.
                    val viewModel = activity.checkoutViewModel
                    if (viewModel != null) {
                        SdkUiInitializer.apiLayer?.getBitmapImageFormURL(url, viewModel)
                    }
                }
            }
            // Text and icon tints are changed only when the config supplies a base text color.
            // Otherwise the layout defaults remain.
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
                // Throws if offerIcon or orderDetailsArrowIcon is not bound.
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

        @JvmStatic
        fun onShowGvMobileView(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                activity.showGvMobileView(activity.bottomSheetView)
            }
        }

        // Shows the OTP view and starts listening for an incoming OTP SMS
        @JvmStatic
        fun onShowGvOtpView(activity: CheckoutActivity, it: Boolean) {
            // The OTP view is updated with whatever `it` holds. SMS listening starts regardless of
            // that value, but only if both the OTP field and the view model exist and otpParser is
            // non-null.
            activity.showGvOtpView(activity.bottomSheetView, it)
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
            // The `it` value is not inspected. Both logs always record "Completed", and the token
            // stored on the device is handed to the view model.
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
            activity.checkoutViewModel?.onGvUserTokenReceived(
                Utils.getGlobalVaultStoredUserToken(activity.baseContext)
            )
        }

        @JvmStatic
        fun onHintVisibilityChanged(activity: CheckoutActivity, it: Boolean) {
            // The flag is inverted: true hides the hint and false shows it.
            if (it) {
                activity.hintTextView?.visibility = View.GONE
            } else {
                activity.hintTextView?.visibility = View.VISIBLE
            }
        }

        @JvmStatic
        fun onShowGvSkipView(activity: CheckoutActivity, it: Boolean) {
            if (it) {
                activity.showGvSkipView(activity.bottomSheetView)
            }
        }
    }
}
