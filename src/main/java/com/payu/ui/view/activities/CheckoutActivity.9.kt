package com.payu.ui.view.activities

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.ui.R
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

class CheckoutActivity : AppCompatActivity(), OnValidateOfferListener, View.OnClickListener, View.OnFocusChangeListener, RoundedCornerBottomSheet.OnBottomSheetListener {

    @JvmField
    var otpEditText: EditText? = null

    @JvmField
    var progressBar: ProgressBar? = null

    @JvmField
    var resendOtpBtn: TextView? = null

    @JvmField
    var progressBar2: ProgressBar? = null

    @JvmField
    var otpErrorTV: TextView? = null

    @JvmField
    var otpLayout: LinearLayout? = null

    @JvmField
    var otpErrorTextView: TextView? = null

    @JvmField
    var otpContainer: RelativeLayout? = null

    @JvmField
    var otpVerificationLimitErrorTextView: TextView? = null

    @JvmField
    var textView: TextView? = null

    @JvmField
    var dimension: Float = 0f

    @JvmField
    var relativeLayout: RelativeLayout? = null

    // Binds the global vault OTP views and shows either the OTP or the phone number verification layout.
    fun setUpOtpLayout(view: View?, isGlobal: Boolean) {
        var otpContainerLL: LinearLayout? = null
        var phoneNumberLayout: LinearLayout? = null

        // For a null view both layouts stay null, so the visibility changes below do nothing.
        if (view != null) {
            otpContainerLL = view.findViewById(R.id.llGlobalVaultOTPVerification)
            phoneNumberLayout = view.findViewById(R.id.llGlobalVaultPhoneNumberVerification)
        }
        // With a null view every field below is set back to null, so any earlier binding is
        // dropped rather than kept.
        otpErrorTextView = view?.findViewById(R.id.tvResendOTPErrorGv)
        otpErrorTV = view?.findViewById(R.id.tvVerifyOTPErrorGv)
        progressBar = view?.findViewById(R.id.pbOtpReadGv)
        resendOtpBtn = view?.findViewById(R.id.tvResendOtpGv)
        otpEditText = view?.findViewById(R.id.etOtpGv)
        otpContainer = view?.findViewById(R.id.rlSubmitting_btnGv)
        otpLayout = view?.findViewById(R.id.llVerifyBtnsGv)
        progressBar2 = view?.findViewById(R.id.pbSubmittingGv)
        otpVerificationLimitErrorTextView = view?.findViewById(R.id.tvOTPVerificationLimitError)

        // Only the non-global branch also hides the submitting container and shows the verify
        // buttons; the global branch leaves their visibility as it was.
        if (isGlobal) {
            otpContainerLL?.visibility = View.VISIBLE
            phoneNumberLayout?.visibility = View.GONE
        } else {
            otpContainerLL?.visibility = View.GONE
            phoneNumberLayout?.visibility = View.VISIBLE
            otpContainer?.visibility = View.GONE
            otpLayout?.visibility = View.VISIBLE
        }
        // Clears both error messages so none is left over when the layout is set up again.
        otpErrorTextView?.text = ""
        otpErrorTV?.text = ""
        view?.findViewById<TextView>(R.id.tvCancelGv)?.setOnClickListener { onHeaderClick(this, it) }
        view?.findViewById<TextView>(R.id.btnVerifyOTPGv)?.setOnClickListener { onOtpFieldClick(this, it) }
        view?.findViewById<TextView>(R.id.tvResendOtpGv)?.setOnClickListener { onResendOtpClicked(this, it) }
    }
}
