package com.payu.ui.view.activities

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.V2BaseTransactionListener
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.AdsViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Hosts the checkout screen and receives the bottom sheet, click, focus and offer-validation
 * callbacks for it.
 */
class CheckoutActivity : AppCompatActivity(),
    RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener,
    View.OnFocusChangeListener,
    OnValidateOfferListener {

    /* ---------------- Data ---------------- */
    var paymentUrl: String? = null
    var cardBin: String? = null
    var savedCardOption: SavedCardOption? = null

    /* ---------------- Selection / State ---------------- */
    var selectedPaymentOption: PaymentOption? = null
    var hasSelectedPayment = false
    var bottomSheetShown = false

    /* ---------------- UI ---------------- */
    var bottomSheet: RoundedCornerBottomSheet? = null
    var bottomHintView: TextView? = null
    var cardErrorText: TextView? = null
    var rootView: View? = null

    /* ---------------- Order meta ---------------- */
    var pendingPaymentId: String? = null
    var totalAmount: String? = null

    /* ---------------- Progress ---------------- */
    var progressDialog: ProgressDialog? = null

    /* ---------------- View models ---------------- */
    var checkoutViewModel: PaymentViewModel? = null


    /* ---------------- Toolbar state ---------------- */
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var toolbarLogo: ImageView? = null
    var toolbarTitle: TextView? = null
    var toolbarIcon: ImageView? = null
    var footerLayout: LinearLayout? = null

    var adsViewModel: AdsViewModel? = null
    /**
     * Keeps a single dialog for the activity's lifetime: the first call creates it, and later
     * calls only show it again. It cannot be cancelled by the user, so it stays up until hidden
     * through this method or onFlowComplete.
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
                // The accent colour is applied after show(). The !! cannot fail because the dialog
                // was assigned just above.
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
     * A false value does nothing, so the dialog and activity stay as they are.
     */
    fun onFlowComplete(isCompleted: Boolean) {
        if (isCompleted) {
            dismissProgressDialog()
            finish()
        }
    }
    fun setupViewModels() {
        val options: HashMap<String, Any> = HashMap()
        val viewModelFactory = ViewModelFactory(application, options)
        checkoutViewModel = ViewModelProvider(this, viewModelFactory)
            .get(PaymentViewModel::class.java)
        // The same view model is registered as both the v1 and v2 transaction listener, so either
        // callback style reaches it.
        SdkUiInitializer.apiLayer?.connectListener(
            this,
            checkoutViewModel as BaseTransactionListener,
            checkoutViewModel as V2BaseTransactionListener
        )
        // The refresh is posted 200 ms later rather than run now, so it always runs after this
        // method has returned and the listener is connected. checkoutViewModel is read when the
        // refresh runs.
        Handler().postDelayed({
            checkoutViewModel?.refreshCheckoutData()
        }, 200)

        // Unlike the payment view model, this one uses the default factory.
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

        rootView = view

        // Only the first matching branch runs. A saved card wins over a selected UPI or wallet
        // option, and both win over the view-model sheet flags. The flags are checked in this
        // fixed order.
        when {
            /* -------------------------------------------------
                Case 1: Saved card flow
               ------------------------------------------------- */
            savedCardOption != null -> {
                // The first sheet delivered here is kept, and later inflations do not replace it.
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

                when (selectedPaymentOption?.paymentType) {
                    PaymentType.UPI -> {
                        val upiPaymentOption = UPIOption().apply {
                            copyPaymentOption(this, selectedPaymentOption!!)
                            // cardBin must be non-null whenever a UPI option is selected, or this
                            // throws. The wallet branch below needs paymentUrl in the same way.
                            packageName = cardBin!!
                        }
                        bindPayButton(upiPaymentOption, view)
                    }

                    PaymentType.WALLET -> {
                        val walletOption = WalletOption().apply {
                            copyPaymentOption(this, selectedPaymentOption!!)
                            phoneNumber = paymentUrl!!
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
            checkoutViewModel?.isMainScreenShown == true -> {
                val selectedOption = checkoutViewModel?.selectedOption
                if (selectedOption is SodexoCardOption) {
                    checkoutViewModel?.sodexoCardSelection?.value = selectedOption
                    checkoutViewModel?.updateAmountWithCharge(
                        selectedOption.cardBinInfo?.additionalCharge,
                        selectedOption.cardBinInfo?.gst
                    )
                } else {
                    // Any option that is neither Sodexo nor a saved card becomes a null selection.
                    // Its additional charge and GST are then passed as null.
                    val savedOption = selectedOption as? SavedCardOption
                    checkoutViewModel?.savedCardSelection?.value = savedOption
                    checkoutViewModel?.updateAmountWithCharge(
                        savedOption?.cardBinInfo?.additionalCharge,
                        savedOption?.cardBinInfo?.gst
                    )
                }
            }

            checkoutViewModel?.isCancelDialogShown == true -> {
                checkoutViewModel?.sodexoEnabled?.value = true
            }

            checkoutViewModel?.isBankSheetShown == true -> {
                checkoutViewModel?.selectedOptionLive?.value = checkoutViewModel?.selectedOption
                checkoutViewModel?.updateAmountWithCharge(
                    checkoutViewModel?.selectedOption?.additionalCharge,
                    checkoutViewModel?.selectedOption?.gst
                )
            }

            checkoutViewModel?.isSavedSheetShown == true -> {
                checkoutViewModel?.walletLoading?.value = true
            }

            checkoutViewModel?.showOfferDetails == true -> {
                checkoutViewModel?.bankDetailsReady?.value = true
            }

            checkoutViewModel?.isOfferSheetShown == true -> {
                checkoutViewModel?.emptyState?.value = true
                checkoutViewModel?.updateAmountWithCharge(
                    checkoutViewModel?.selectedOption?.additionalCharge,
                    checkoutViewModel?.selectedOption?.gst
                )
            }

            checkoutViewModel?.isGlobalVaultSheetShown == true -> {
                checkoutViewModel?.pendingOtp?.value = true
            }

            checkoutViewModel?.isOtherSheetShown == true -> {
                checkoutViewModel?.emiLoaded?.value = true
            }
        }
    }

    override fun handleBottomSheetClose() {
        // Hide the keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        cardErrorText?.visibility = View.GONE
        bottomHintView?.visibility = View.GONE

        checkoutViewModel?.apply {
            resetPaymentState()
        }
    }

    override fun onBackPressed() {
        navigateBack()
    }

    override fun onClick(v: View?) {
        // Ignore clicks that follow each other too quickly
        if (MultipleClickHandler.isSafeOnClickListener()) {
            when (v?.id) {

                R.id.collapsing_toolbar, R.id.anim_toolbar, R.id.rl_bottom_bar -> {
                    ViewUtils.clearFocusFromSearchView(this@CheckoutActivity)
                    ViewUtils.hideToolTip()
                }
                R.id.llPaymentSection, R.id.transparentView -> {
                    checkoutViewModel?.apply {
                        snackBarShown.value = false
                        isDismissed.value = true
                    }
                }

                R.id.llOrderDetails,
                R.id.ivOrderDetailsCollapsed -> {
                    // pendingPaymentId must be set before the order details can be opened, or this
                    // throws. The offer-details click below needs it in the same way.
                    AnalyticsUtils.logCheckoutViewDetailsCTAClickEvent(applicationContext, "Amount Info", pendingPaymentId!!)
                    checkoutViewModel?.apply {
                        offerLoading.value = true

                        // Only isSavedSheetShown is left true. getInflatedView picks its branch
                        // from the first true flag, so a stale flag earlier in its order would
                        // take over.
                        isMainScreenShown = false
                        isCancelDialogShown = false
                        isBankSheetShown = false
                        isOfferSheetShown = false
                        isSavedSheetShown = true
                        showOfferDetails = false
                        isGlobalVaultSheetShown = false
                        isOtherSheetShown = false
                        // Set after the flags, so anything reacting to the layout change already
                        // sees the new sheet state.
                        layoutResId.value = R.layout.order_details_bottom_sheet_layout
                    }
                }

                R.id.tvOffer, R.id.ivOfferDetails, R.id.llOfferAndOrderDetails -> {
                    AnalyticsUtils.logCheckoutOfferDetailsCTAClickEvent(applicationContext, "Offers Info", pendingPaymentId!!)
                    checkoutViewModel?.apply { openOfferDetails() }
                }

                R.id.tvPrivacyPolicy -> {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.example/privacy-policy"))
                    val packageManager: PackageManager? = this@CheckoutActivity.getPackageManager()
                    packageManager?.let {
                        // If no app can open the link, the click does nothing instead of throwing
                        // ActivityNotFoundException.
                        if (browserIntent.resolveActivity(it) != null) {
                            startActivity(browserIntent)
                        }
                    }
                }
            }
        }
    }
}
