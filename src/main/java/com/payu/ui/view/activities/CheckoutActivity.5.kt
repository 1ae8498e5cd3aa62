package com.payu.ui.view.activities

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardScheme
import com.payu.base.models.OfferInfo
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.PaymentViewModel

import java.util.Stack

/**
 * An activity for the Checkout process.
 */
class CheckoutActivity : AppCompatActivity(), RoundedCornerBottomSheet.OnBottomSheetListener, View.OnClickListener,
    View.OnFocusChangeListener, OnValidateOfferListener {

    var amountValueText: TextView? = null

    var backButton: ImageView? = null

    var collapsingToolbar: CollapsingToolbarLayout? = null
    var appBarLayout2: AppBarLayout? = null

    var offerArrowIcon: ImageView? = null
    var subtitleText: TextView? = null
    var headerTextView: TextView? = null
    var checkoutViewModel: PaymentViewModel? = null

    /** Stack that holds the fragment hierarchy. */
    var fragmentStack: Stack<FragmentModel>? = null

    /** Loading spinner view. */
    var progressBar: ProgressBar? = null

    var payButton: Button? = null
    var bottomSheet: RoundedCornerBottomSheet? = null
    var cvvIcon: ImageView? = null
    var cardIcon: ImageView? = null
    var userTokenId: String? = null

    var footerLayout: LinearLayout? = null
    var verificationPhoneNumber: String? = null

    var footerText: TextView? = null
    var cvvEditText: EditText? = null
    var cvvEditText2: EditText? = null
    var otpEditText: EditText? = null

    var cardErrorText2: TextView? = null
    var otpErrorText: TextView? = null
    var offerInfoList: ArrayList<OfferInfo>? = null
    var collapsedOrderIcon: ImageView? = null
    var pendingPaymentId: String? = null
    var backButtonIcon: ImageView? = null
    var closeIcon: ImageView? = null

    /** The Dimension of the merchant logo used in the Checkout. */
    var appBarScale = 0f
    /**
     * A fragment tagged "ReplacedFragment" is removed and its entry popped from fragmentStack
     * first, so the back-stack checks below see the screen underneath it. With an empty back stack
     * the activity finishes.
     */
    fun handleBack() {
        val fragment =
            supportFragmentManager.findFragmentByTag("ReplacedFragment")
        if (fragment != null) {
            fragmentStack?.pop()
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The scroll view's touch listener is cleared before the view model switches screens,
            // so it does not stay attached to the next fragment.
            findViewById<NestedScrollView?>(R.id.scrollViewActivity)?.setOnTouchListener(null)
            val sActiveFragment = supportFragmentManager.getBackStackEntryAt(
                supportFragmentManager.backStackEntryCount - 1
            ).name
            checkoutViewModel?.handleBackNavigation(
                supportFragmentManager.backStackEntryCount,
                sActiveFragment,
                fragmentStack
            )
            // Only logged when more than one entry remains. pendingPaymentId must be set by then,
            // or the !! throws.
            if (supportFragmentManager.backStackEntryCount > 1) {
                AnalyticsUtils.logBackButtonClickEvent(
                    applicationContext, "Checkout Back Button",
                    pendingPaymentId!!, false
                )
            }
        } else {
            finish()
        }
    }

    fun setupToolbar() {
        // Read before the toolbar listeners are attached, so onAppBarOffsetChanged never sees the
        // initial 0.
        appBarScale = resources.getDimension(R.dimen.payu_merchant_logo_height)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        headerTextView = collapsingToolbar?.findViewById(R.id.tv_amount)
        subtitleText = collapsingToolbar?.findViewById(R.id.tv_pay_text)
        // API 26+ has native auto-size; older versions go through TextViewCompat. The header
        // ranges 14–32 and the subtitle 12–14, in steps of 1. The final 1 is
        // TypedValue.COMPLEX_UNIT_DIP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            headerTextView?.setAutoSizeTextTypeUniformWithConfiguration(14, 32, 1, 1)
            subtitleText?.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, 1)
        } else {
            headerTextView?.let { TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 14, 32, 1, 1) }
            subtitleText?.let { TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 12, 14, 1, 1) }
        }
        backButton =
            collapsingToolbar?.findViewById(R.id.img_merchant_logo)
        appBarLayout2 = findViewById(R.id.appbar)
        appBarLayout2?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(this, appBarLayout,
                verticalOffset
            )
        })
        // The offer arrow is shown only when at least one offer exists; a null list and an empty
        // list both hide it.
        if (!offerInfoList.isNullOrEmpty()) {
            offerArrowIcon?.visibility = View.VISIBLE
        } else {
            offerArrowIcon?.visibility = View.GONE
        }
        collapsingToolbar?.setOnClickListener(this)
        // The cast throws if R.id.anim_toolbar is missing from the layout.
        val toolbar = findViewById<View?>(R.id.anim_toolbar) as Toolbar
        toolbar.setOnClickListener(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val childCount = toolbar.childCount
        if (childCount != 0) {
            for (i in 0 until childCount) {
                // The toolbar's title views are dimmed to 80% opacity.
                if (toolbar.getChildAt(i) is TextView) {
                    toolbar.getChildAt(i).alpha = 0.8f
                }
            }
        }
        val upArrow = resources.getDrawable(R.drawable.payu_left_arrow)
        // SRC_IN keeps the arrow's shape and paints it in the base text colour.
        upArrow.colorFilter = PorterDuffColorFilter(
            resources.getColor(R.color.one_payu_baseTextColor),
            PorterDuff.Mode.SRC_IN)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    fun bindAccountViews(sheetView: View?) {
        sheetView?.findViewById<RelativeLayout?>(R.id.rlChangePhoneNumber)
            ?.setOnClickListener { onBottomSheetCloseClick(this, it) }
        sheetView?.findViewById<RelativeLayout?>(R.id.rlLogout)
            ?.setOnClickListener { onLogoutClick(this, it) }
        sheetView?.findViewById<RelativeLayout?>(R.id.rlManagePaymentOption)
            ?.setOnClickListener { onCloseButtonClicked(this, it) }
    }

    fun bindGvViews(bottomSheetView: View?) {
        footerText = bottomSheetView?.findViewById(R.id.tvOTPErrorTextGv)
        cvvEditText = bottomSheetView?.findViewById(R.id.etPhoneNumberGv)
        cardErrorText2 = bottomSheetView?.findViewById(R.id.tvOTPInfoGv)
        cardIcon = bottomSheetView?.findViewById(R.id.iv_phonecodeiconGv)

        // Only a valid number is prefilled. It is set before the watcher is added, so the prefill
        // neither hides footerText nor shows the clear icon.
        if (Utils.isValidPhoneNumber(verificationPhoneNumber)) {
            cvvEditText?.text =
                Editable.Factory.getInstance().newEditable(verificationPhoneNumber)
        }
        cvvEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Any edit hides the previous error and keeps verificationPhoneNumber in step with
                // the field.
                footerText?.visibility = View.GONE
                verificationPhoneNumber = s.toString()
                // The clear icon is only shown while there is text to clear
                if (verificationPhoneNumber!!.isNotEmpty()) {
                    cardIcon?.visibility = View.VISIBLE
                } else {
                    cardIcon?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        bottomSheetView?.findViewById<TextView?>(R.id.btnVerifyGv)
            ?.setOnClickListener { onSendOtpClick(this, it) }
        bottomSheetView?.findViewById<TextView?>(R.id.tvSkipGv)
            ?.setOnClickListener { onOtpSkipClick(this, it) }
        bottomSheetView?.findViewById<ImageView?>(R.id.iv_phonecodeiconGv)
            ?.setOnClickListener { v: View? ->
                onClearPhoneClick(this, v )
            }
    }

    fun dismissBottomSheet() {
        // The payment state is reset before the sheet is dismissed.
        checkoutViewModel?.resetPaymentState()
        bottomSheet?.dismiss()
    }

    fun bindDialogButtons(dialogView: View?) {
        val btnNo = dialogView?.findViewById<Button?>(R.id.btnNo)
        var primaryColor: String? = null
        val apiLayer = SdkUiInitializer.getApiLayer()
        // Without an SDK config, primaryColor stays null and only R.color.one_payu_colorPrimary is
        // passed.
        if (null != apiLayer?.config) primaryColor = apiLayer.config?.primaryColor
        ViewUtils.updateBackgroundColor(this, btnNo, primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(
            btnNo,
            if (SdkUiInitializer.getApiLayer()?.config != null) SdkUiInitializer.getApiLayer()?.config?.baseTextColor else null)
        btnNo?.setOnClickListener { onCheckoutBackClick(this, it) }
        dialogView?.findViewById<TextView?>(R.id.tvYes)
            ?.setOnClickListener { onBackButtonClick(this, it) }
    }

    companion object {
        fun onDismissClick(mIt: CheckoutActivity, it: View?) {
            mIt.dismissBottomSheet()
            mIt.checkoutViewModel?.showOfferDetails()
        }

        fun onClearPhoneClick(mIt: CheckoutActivity, it: View?) {
            mIt.verificationPhoneNumber = ""
            // Once bindGvViews has run, replacing the text also fires its watcher, which hides
            // footerText as well.
            mIt.cvvEditText?.text =
                Editable.Factory.getInstance().newEditable(mIt.verificationPhoneNumber)
            mIt.cardIcon?.visibility = View.GONE
        }

        fun onDismissRequest(mIt: CheckoutActivity, openPaymentOptions: Boolean) {
            // The sheet is dismissed only when payment options are to be opened; otherwise the
            // call does nothing.
            if (openPaymentOptions) mIt.dismissBottomSheet()
        }

        fun updateResendTimer(mIt: CheckoutActivity, remainingTime: Int) {
            // Above 1 second the resend link shows the countdown and is disabled. At 1 or below it
            // becomes clickable again.
            if (remainingTime > 1) {
                mIt.amountValueText?.text = mIt.applicationContext?.getString(
                    R.string.payu_resend_otp_counter, "" + remainingTime
                )
                mIt.amountValueText?.isClickable = false
                mIt.amountValueText?.setTextColor(
                    ContextCompat.getColor(
                        mIt.baseContext, R.color.payu_color_7b7b7b
                    )
                )
            } else {
                mIt.amountValueText?.isClickable = true
                mIt.amountValueText?.text =
                    mIt.applicationContext?.getString(R.string.payu_resend_otp)
                mIt.amountValueText?.setTextColor(
                    ContextCompat.getColor(
                        mIt.baseContext, R.color.payu_color_053bc1
                    )
                )
            }
            // For the first 15 seconds the OTP is awaited automatically while the field is empty
            if (remainingTime > 15 && mIt.otpEditText!!.text.isEmpty()) {
                // For example, remainingTime 20 shows 5 in the hint with the spinner visible. At
                // 15 or below, or once the field has text, the plain hint returns. otpEditText
                // must be bound before this is called, or the !! throws.
                mIt.otpEditText!!.hint =
                    mIt.applicationContext?.getString(
                        R.string.payu_reading_otp_timer,
                        "" + (remainingTime - 15)
                    )
                mIt.progressBar?.visibility = View.VISIBLE
            } else {
                mIt.otpEditText!!.hint =
                    mIt.applicationContext?.getString(R.string.payu_enter_otp)
                mIt.progressBar?.visibility = View.GONE
            }
        }

        fun setOtpErrorText(mIt: CheckoutActivity, newUpiUser: String?) {
            mIt.otpErrorText?.text = newUpiUser
        }

        fun showKeyboard(mIt: CheckoutActivity) {
            val imm = mIt.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager?
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        fun onCvvInfoClick(mIt: CheckoutActivity, savedCardOption: SavedCardOption, infoView: View?) {
            // Nothing happens without a view model.
            mIt.checkoutViewModel?.let { viewModel ->
                val cardScheme = savedCardOption.cardBinInfo?.cardScheme

                viewModel.snackBarShown.value = true
                // Only AMEX gets the CSC tooltip. Every other scheme, including a null
                // cardBinInfo, gets the CVV one.
                viewModel.tooltip.value = when (cardScheme) {
                    CardScheme.AMEX -> ToolTipModel(
                        viewModel.application.getString(R.string.payu_what_is_csc),
                        viewModel.application.getString(R.string.payu_the_card_security_code),
                        R.drawable.payu_tt_amex_cvv
                    )
                    else -> ToolTipModel(
                        viewModel.application.getString(R.string.payu_what_is_cvv),
                        viewModel.application.getString(R.string.payu_the_card_verification_value),
                        R.drawable.payu_tt_cvv
                    )
                }
            }
        }
    }
}
