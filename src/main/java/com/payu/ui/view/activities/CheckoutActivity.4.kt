package com.payu.ui.view.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.BanksListFragment
import com.payu.ui.viewmodel.AdsViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import java.util.Stack

class CheckoutActivity : AppCompatActivity(),
    RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    /**
     * Each observer is bound to this activity as lifecycle owner, so it runs only while the
     * activity is started and is removed when it is destroyed. If checkoutViewModel is still null
     * here, none of these are registered, so it must be assigned before this call.
     */
    fun observeViewModel() {
        checkoutViewModel?.fragmentNavigation?.observe(this) { openFragment(this, it) }
        checkoutViewModel?.toastEvent?.observe(this) { showSnackBarFromEvent(this, it) }
        checkoutViewModel?.amountText?.observe(this) { setTitleText(this, it) }
        checkoutViewModel?.merchantNameText?.observe(this) { setToolbarTitle(this, it) }
        checkoutViewModel?.merchantLogo?.observe(this) { loadMerchantLogo(this, it) }
        checkoutViewModel?.layoutResId?.observe(this) { showBottomSheet(this, it) }
        checkoutViewModel?.progressVisible?.observe(this) { toggleProgressDialog(this, it) }
        checkoutViewModel?.hashError?.observe(this) { onCheckoutError(this, it) }
        checkoutViewModel?.paymentCompleted?.observe(this) { onFlowComplete(this, it) }
        checkoutViewModel?.backEnabled?.observe(this) { setBottomViewVisibility(this, it) }
        checkoutViewModel?.dismissSheet?.observe(this) { updateBackButtonVisibility(this, it) }
        checkoutViewModel?.sodexoLoading?.observe(this) { setAppBarExpanded(this, it) }
        checkoutViewModel?.offerLoading?.observe(this) { hideKeyboardOnRequest(this, it) }
        checkoutViewModel?.resultVisible?.observe(this) { onPopBackStackRequest(this, it) }
        checkoutViewModel?.snackBar?.observe(this) { showSnackBar(this, it) }
        checkoutViewModel?.loading?.observe(this) { onCheckoutBackPressed(this, it) }
        checkoutViewModel?.savedCardSelection?.observe(this) { showSavedCardButton(this, it) }
        checkoutViewModel?.sodexoCardSelection?.observe(this) { showSodexoCardButton(this, it) }
        checkoutViewModel?.sodexoEnabled?.observe(this) { onShowRootView(this, it) }
        checkoutViewModel?.walletLoading?.observe(this) { onHideRootView(this, it) }
        checkoutViewModel?.bankDetailsReady?.observe(this) { onDisplayRootView(this, it) }
        checkoutViewModel?.selectedOptionLive?.observe(this) { onPaymentOptionSelected(this, it) }
        checkoutViewModel?.errorCodeLive?.observe(this) { applyCvvLength(this, it) }
        checkoutViewModel?.resultShown?.observe(this) { updatePayButtonState(this, it) }
        checkoutViewModel?.tooltip?.observe(this) { showToolTip(this, it) }
        checkoutViewModel?.snackBarShown?.observe(this) { toggleLayoutListener(this, it) }
        checkoutViewModel?.isDismissed?.observe(this) { handleHideToolTip(it) }
        checkoutViewModel?.bottomSheetVisible?.observe(this) { setLoaderVisible(this, it) }
        checkoutViewModel?.errorMessage?.observe(this) { setHeaderText(this, it) }
        checkoutViewModel?.emptyState?.observe(this) { onIntegerUpdate(this, it) }
        checkoutViewModel?.pageIndex?.observe(this) { updateResendVisibility(this, it) }
        checkoutViewModel?.quickOptions?.observe(this) { fetchAds(this, it) }
        // This is the only observer on adsViewModel. It is skipped if that view model is null.
        adsViewModel?.imageDetailsData?.observe(this) { showAdsImage(this, it) }
        checkoutViewModel?.userId?.observe(this) { updateAdsPayuId(this, it) }
        checkoutViewModel?.closeEvent?.observe(this) { onPaymentOptionEvent(this, it) }
        checkoutViewModel?.emiLoaded?.observe(this) { onShowOverlay(this, it) }
        checkoutViewModel?.offerDetailsLoaded?.observe(this) { updateOfferVisibility(this, it) }
        checkoutViewModel?.screenName?.observe(this) { onTokenReceived(this, it) }
        checkoutViewModel?.mainScreenReady?.observe(this) { applyTheme(this, it) }
        checkoutViewModel?.pendingOtp?.observe(this) { onShowBanner(this, it) }
        checkoutViewModel?.otpVisible?.observe(this) { onOtpFieldFocus(this, it) }
        checkoutViewModel?.displayStep?.observe(this) { onDisplayStepChanged(this, it) }
        checkoutViewModel?.subtitle?.observe(this) { showSubtitleText(this, it) }
        checkoutViewModel?.displayCount?.observe(this) { updateProgress(this, it) }
        checkoutViewModel?.verifiedLive?.observe(this) { onOtpAuthCompleted(this, it) }
        checkoutViewModel?.otpErrorMessage?.observe(this) { showOrderDetailsText(this, it) }
        checkoutViewModel?.globalVaultSheetVisible?.observe(this) { setSubtitleVisible(this, it) }
        checkoutViewModel?.emiDetailsLoaded?.observe(this) { onShowFooter(this, it) }
        checkoutViewModel?.messageTitle?.observe(this) { showOfferText(this, it) }
    }

    // Wires the offers bottom sheet's views and shows the offers list inside it.
    fun setupOffersBottomSheet(view: View?) {
        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener { onCloseIconClick(this, it) }
        // A view keeps only its last click listener, so this replaces the one set above, and
        // ivCloseIcon clicks end up in onSecondaryCloseClick.
        view?.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener { onSecondaryCloseClick(this, it) }
        view?.findViewById<ImageView>(R.id.ivPaymentOptionIcon)?.setOnClickListener { onPaymentOptionIconClick(this, it) }
        val offerToolbar = view?.findViewById<RelativeLayout>(R.id.rlOfferToolbar)
        if (offerToolbar != null) {
            offerToolbar.setOnClickListener { requestFocusOnClick(offerToolbar, it) }
        }
        // Without a bottom sheet, the listeners above are still wired but no offers list is shown.
        val sheet = bottomSheet
        if (sheet != null) {
            val transaction = sheet.childFragmentManager.beginTransaction()
            // This throws if the offer list has not been loaded into InternalConfig before the
            // sheet opens.
            val offersList: ArrayList<OfferInfo> = InternalConfig.payuOfferArrayList!!
            val fragment: Fragment = BanksListFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("offersList", offersList)
            fragment.arguments = bundle
            // replace() swaps out whatever is already in offersContainer, so opening the sheet
            // again does not stack copies. commit() runs the change later, not right away.
            transaction.replace(R.id.offersContainer, fragment, "BankFragment").commit()
        }
    }

    var lastClickTime: Long = 0L
    var headerLayout: LinearLayout? = null
    var orderDetailsList: ArrayList<OrderDetails>? = null
    var offerInfoList: ArrayList<OfferInfo>? = null
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var orderIcon: ImageView? = null
    var offerIcon: ImageView? = null
    var orderText: TextView? = null
    var offerText: TextView? = null
    var amountValueText: TextView? = null
    var bottomSheetShown = false
    var adsViewModel: AdsViewModel? = null
    var pendingPaymentId: String? = null
    var otpEditText: EditText? = null
    var progressBar: ProgressBar? = null
    var titleTextView: TextView? = null
    var checkoutViewModel: PaymentViewModel? = null
    var progressBar2: ProgressBar? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var offerTextView: TextView? = null
    var backButton: ImageView? = null
    var cardCountText: TextView? = null
    var amountText: TextView? = null
    var otpLayout: LinearLayout? = null
    var toolbarTitle: String? = null
    var otpErrorText: TextView? = null
    var merchantLogoImage: ImageView? = null
    var otpContainer: RelativeLayout? = null
    var sodexoCardIcon: ImageView? = null
    var footerText: TextView? = null
    var headerText: TextView? = null
    var appBarScale: Float = 0f
    var cardTypeIcon: ImageView? = null
    var offerContainer: RelativeLayout? = null
    var appBarLayout: AppBarLayout? = null
    var progressDialog: ProgressDialog? = null
    var bottomSheet: RoundedCornerBottomSheet? = null
    var rootView: View? = null
    var cvvEditText: EditText? = null
    var payNowButton: Button? = null
    var closeIcon: ImageView? = null
    var orderInfoLayout: LinearLayout? = null
    var overlayView: View? = null
    var bottomViewLayout: RelativeLayout? = null
    var savedCardOption: SavedCardOption? = null
    var cardBin: String? = null
    var paymentUrl: String? = null
    var hasSelectedPayment = false
    var selectedPaymentOption: PaymentOption? = null
    var verificationPhoneNumber: String? = null
    var fragmentStack: Stack<FragmentModel>? = null

    companion object {

        /**
         * This receives emptyState updates but does nothing with them.
         */
        fun onIntegerUpdate(activity: CheckoutActivity, page: Int?) {

        }

        /**
         * Only a true value pops the back stack. False does nothing, and popBackStack itself runs
         * later, not right away.
         */
        fun onPopBackStackRequest(activity: CheckoutActivity, update: Boolean) {
            if (update) {
                activity.supportFragmentManager.popBackStack()
            }
        }

        /**
         * The event's content is not read. The update happens only if a payment option has been
         * selected.
         */
        fun onPaymentOptionEvent(activity: CheckoutActivity, event: Event<*>?) {
            activity.selectedPaymentOption?.let { option ->
                activity.checkoutViewModel?.updatePaymentStateForOption(option)
            }
        }

        /**
         * A null token keeps any earlier pendingPaymentId rather than clearing it.
         */
        fun onTokenReceived(activity: CheckoutActivity, token: String?) {
            if (token != null) {
                activity.pendingPaymentId = token
            }
        }

        /**
         * Close click listener
         */
        fun onCloseIconClick(activity: CheckoutActivity, view: View) {
            activity.closeBottomSheet()
        }

        fun onSecondaryCloseClick(activity: CheckoutActivity, view: View) {
            activity.closeBottomSheet()
        }

        /**
         * These close handlers all end in closeBottomSheet, whatever view was clicked.
         */
        fun onPaymentOptionIconClick(activity: CheckoutActivity, view: View) {
            activity.closeBottomSheet()
        }

        fun onDismissIconClick(activity: CheckoutActivity, view: View) {
            activity.closeBottomSheet()
        }

        /**
         * This throws if checkoutViewModel is null. The stored token is removed before the vault
         * list is fetched again, and quick options go back to the last saved list before the sheet
         * is dismissed.
         */
        fun onLogoutClick(activity: CheckoutActivity, it: View) {
            val viewModel = activity.checkoutViewModel!!
            Utils.removeUserToken(viewModel.applicationContext)
            viewModel.upiLoaded.value = true
            viewModel.quickOptions.value = viewModel.lastQuickOptions
            viewModel.fetchGlobalVaultList()
            activity.bottomSheet?.dismiss()
        }

        /**
         * True hides the action bar's up arrow and false shows it. With no support action bar,
         * this does nothing.
         */
        fun updateBackButtonVisibility(activity: CheckoutActivity, hideBackButton: Boolean) {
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

        /**
         * ProgressBar keeps the value within its own min and max. It does nothing if progressBar2
         * is not bound.
         */
        fun updateProgress(activity: CheckoutActivity, progress: Int) {
            activity.progressBar2?.progress = progress
        }

        fun onBackButtonClick(activity: CheckoutActivity, view: View) {
            activity.checkoutViewModel?.handleCheckoutBack(activity.fragmentStack)
        }

        /**
         * This returns quietly when there is no view model. The back request is sent through the
         * loading LiveData, and the analytics event is logged after that.
         */
        fun onCheckoutBackClick(activity: CheckoutActivity, it: View) {
            val viewModel = activity.checkoutViewModel ?: return
            viewModel.loading.value = true
            AnalyticsUtils.logBackButtonClickEvent(
                viewModel.applicationContext, "Checkout Back Button", "L1 Checkout Screen", false
            )
        }

        /**
         * Any earlier OTP error is cleared before the input is checked again.
         */
        fun onOtpFieldClick(activity: CheckoutActivity, view: View) {
            activity.otpErrorText?.text = ""
            // This throws if otpEditText is not bound. Each call adds another watcher to the same
            // field.
            activity.otpEditText!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // From then on, every edit hides the progress bar and clears the message in
                    // cardCountText.
                    activity.progressBar?.visibility = View.GONE
                    activity.cardCountText?.text = ""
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
                // The OTP input row is swapped for otpContainer before verification starts.
                activity.otpContainer?.visibility = View.VISIBLE
                activity.otpLayout?.visibility = View.GONE
                activity.cardCountText?.text = ""
                activity.checkoutViewModel!!.verifyOtp(
                    activity.verificationPhoneNumber,
                    activity.otpEditText?.text.toString()
                )

                activity.checkoutViewModel!!.verifyOtp(
                    activity.verificationPhoneNumber, activity.otpEditText!!.text.toString()
                )
            } else {
                activity.cardCountText?.text =
                    activity.applicationContext?.getString(R.string.payu_otp_invalid)
            }
        }
    }
}
