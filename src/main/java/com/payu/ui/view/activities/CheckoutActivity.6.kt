package com.payu.ui.view.activities

import android.app.ProgressDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.InternalConfig
import com.payu.base.models.OrderDetails
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OrderDetailsListAdapter
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.GvSendOtpListener
import com.payu.ui.viewmodel.PaymentViewModel
import java.util.HashMap
import java.util.Stack

class CheckoutActivity : AppCompatActivity(),
    RoundedCornerBottomSheet.OnBottomSheetListener,
    View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    private var checkoutViewModel: PaymentViewModel? = null
    private var progressDialog: ProgressDialog? = null
    private var toolbarTitle: String? = null
    private var backButton: ImageView? = null
    private var headerTextView: TextView? = null
    private var orderDetailsList: ArrayList<OrderDetails>? = null
    private var verificationPhoneNumber: String? = null
    private var cardErrorText2: TextView? = null
    private lateinit var rootView: View
    private lateinit var cvvEditText2: EditText
    private var checkoutLayout: RelativeLayout? = null
    private var bottomLayout: RelativeLayout? = null
    private var footerLayout: LinearLayout? = null
    private var fragmentHolderLayout: LinearLayout? = null
    private var fragmentStack: Stack<FragmentModel>? = null
    private var appBarLayout2 : AppBarLayout? = null
    private var overlayView: View? = null
    private var bottomSheet: RoundedCornerBottomSheet? = null
    private var footerText: TextView? = null

    /**
     * Skipping through this button is logged, while skipping through the description is not.
     */
    private fun onOtpSkipClick() {
        skipOTPAuthentication()
        val pairArray: HashMap<String, Any> = HashMap()
        AnalyticsUtils.logData(this.baseContext, "OTP authentication Skip", pairArray)
    }

    private fun onOtpDescriptionClick(){
        skipOTPAuthentication()
    }

    /**
     * The sheet is closed first, then the view model is told and the screen is refreshed.
     */
    private fun onSheetDismissClick() {
        bottomSheet?.dismiss()
        checkoutViewModel?.onBottomSheetDismissed()
        checkoutViewModel?.refresh(this)
    }

    /**
     * Two paths: "DynamicFragment" is added into R.id.dynamic_fragment on top of what is shown,
     * while any other tag replaces the content of R.id.fragment_container. Both push the model
     * onto fragmentStack.
     */
    private fun onFragmentModelChanged(fragmentModel: FragmentModel) {
        if (fragmentModel.tag == "DynamicFragment") {
            // Dynamic fragments are stacked on top of the current screen
            dismissProgressDialog()
            val transaction = supportFragmentManager.beginTransaction()
            appBarLayout2?.setExpanded(false, true)
            checkoutViewModel?.dynamicFragmentVisible?.value = true
            // Back presses for a dynamic fragment go through this handler, which holds the model
            // it was created for.
            fragmentModel.handleBackPress = FragmentBackPressHandler(fragmentModel)
            bottomLayout?.visibility = View.VISIBLE
            fragmentStack?.add(fragmentModel)
            if (fragmentModel.addToBackStack) {
                // Throws if the model carries no fragment.
                transaction.add(R.id.dynamic_fragment, fragmentModel.fragment!!)
                    .addToBackStack(fragmentModel.tag).commit()
                // Runs the commit at once, so the fragment is attached before this method returns
                // instead of on a later frame.
                supportFragmentManager.executePendingTransactions()
            } else {
                transaction.add(R.id.dynamic_fragment, fragmentModel.fragment!!, fragmentModel.tag).commit()
                supportFragmentManager.executePendingTransactions()
            }
            // The footer stays hidden while a dynamic fragment is on top and is shown again on the
            // other path.
            footerLayout?.visibility = View.GONE
        } else {
            // Opening "PaymentOptionFragment" first removes every attached fragment. Each removal
            // is its own commit, and all of them run before the replace below when
            // executePendingTransactions() flushes the queue.
            if (fragmentModel.tag == "PaymentOptionFragment") {
                for (fragment in supportFragmentManager.fragments) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
            val transaction = supportFragmentManager.beginTransaction()
            checkoutLayout?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.GONE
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

    private fun onSendOtpClick() {
        // An invalid number sends no OTP and shows the inline error instead.
        if (Utils.isValidPhoneNumber(verificationPhoneNumber)) {
            val analyticsData: HashMap<String, Any> = HashMap()
            analyticsData["CTA type"] = "Action"
            AnalyticsUtils.logData(this.baseContext, "OTP authentication Initiated", analyticsData)
            // Throws if the view model is missing.
            val viewModel = checkoutViewModel!!
            val phoneNumber = verificationPhoneNumber!!
            // A new send starts the resend count from zero for this number.
            viewModel.otpResendCount = 0
            viewModel.verificationPhoneNumber = phoneNumber
            val requestParams: HashMap<String, String> = HashMap()
            requestParams["mobileNumber"] = phoneNumber
            SdkUiInitializer.getApiLayer()?.fetchQuickPay(
                GlobalVaultAPIsCommand.SEND_OTP,
                requestParams,
                GvSendOtpListener(viewModel)
            )
            // Tells the user which number the OTP was sent to.
            footerText?.text =
                applicationContext?.getString(R.string.payu_otp_description, verificationPhoneNumber)
        } else {
            cardErrorText2?.visibility = View.VISIBLE
            cardErrorText2?.text = applicationContext?.getString(R.string.payu_phone_number_invalid)
        }
    }

    fun populateTransactionViews(view: View?) {
        view?.findViewById<TextView?>(R.id.tvTxn)?.text =
            String.format(getString(R.string.payu_txn_id_s), SdkUiInitializer.getApiLayer()?.payUPaymentParams?.transactionId)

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
        subTotalAmount?.text = getString(
            R.string.amount_with_rupee_symbol,
            String.format("%.2f", SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull())
        )
        val convenienceFee = checkoutViewModel?.netAmount
        if (convenienceFee != "0.0" && convenienceFee != null) {
            convenienceFeeValue?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", convenienceFee.toDouble())
            )
        } else {
            convenienceFeeView?.visibility = View.GONE
        }
        val gstAmount = checkoutViewModel?.surcharge
        if (gstAmount != "0.0" && gstAmount != null) {
            gstValue?.text = getString(
                R.string.amount_with_rupee_symbol,
                String.format("%.2f", checkoutViewModel?.surcharge?.toDouble()) + "(${checkoutViewModel?.additionalChargePercent}%)"
            )
        } else {
            gstView?.visibility = View.GONE
        }
        if (Utils.isOfferSelected()) {
            // A null offerType fails this check and falls to the discount branch. Cashback leaves
            // the total at the full amount; any other offer type shows the discounted amount
            // instead.
            if (InternalConfig.getOfferInfo()
                    ?.offerType
                    .equals("CASHBACK".uppercase(), ignoreCase = true)) {
                offerHeading?.text = "CASHBACK"
                totalAmount?.text = getString(
                    R.string.amount_with_rupee_symbol,
                    String.format(
                        "%.2f",
                        SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull()
                    )
                )
            } else {
                totalAmount?.text = getString(
                    R.string.amount_with_rupee_symbol,
                    String.format(
                        "%.2f",
                        InternalConfig.getOfferInfo()?.discountDetailsofOffers?.discountedAmount
                    )
                )
            }
            offerTV?.text =
                getString(
                    R.string.amount_with_rupee_symbol,
                    String.format("%.2f",  Utils.getOfferDiscountAmount())
                )
        } else {
            offerDiscountView?.visibility  = View.GONE
            totalAmountView?.visibility  = View.GONE
        }

        // The standing-instruction block is shown only when payUSIParams is set.
        SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams?.let {
            view?.findViewById<LinearLayout?>(R.id.llSiOrderDetails)?.visibility = View.VISIBLE
            val amountField = view?.findViewById<TextView?>(R.id.tv_amount_value)
            val startDateField = view?.findViewById<TextView?>(R.id.tv_start_date_value)
            val endDateField = view?.findViewById<TextView?>(R.id.tv_end_date_value)

            amountField?.text = getString(R.string.amount_with_rupee_symbol, it.billingAmount)
            startDateField?.text = Utils.convertYYYYMMDDTODDMMYYYY(it.paymentStartDate)
            endDateField?.text = Utils.convertYYYYMMDDTODDMMYYYY(it.paymentEndDate)
        }

        val detailConstraintLayout = view?.findViewById<RelativeLayout?>(R.id.rlList)
        if(orderDetailsList != null && !orderDetailsList.isNullOrEmpty()) {
            detailConstraintLayout?.visibility = View.VISIBLE
            val cardDetailsView = view?.findViewById<RecyclerView?>(R.id.rcvCardDetails)
            cardDetailsView?.setLayoutManager(LinearLayoutManager(this))
            val adapter = OrderDetailsListAdapter(orderDetailsList!!)
            cardDetailsView?.adapter = adapter
        } else {
            detailConstraintLayout?.visibility = View.GONE
        }
        view?.findViewById<ImageView?>(R.id.ivCloseIcon)?.setOnClickListener {
            onBottomCloseClick(this, it)
        }
        removeOfferView?.setOnClickListener {
            onRemoveOfferClicked(offerDiscountView, totalAmountView,this, it)
        }
    }

    fun dismissProgressDialog() {
        // Only a showing dialog is dismissed and released. A dialog that is not showing keeps its
        // reference.
        if (progressDialog != null && progressDialog!!.isShowing()) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    private fun showSnackBarEvent(event: Event<String>) {
        val message = event.getContentIfNotHandled().toString()
        ViewUtils.showSnackBar(message, R.drawable.payu_cards_placeholder, this)
    }

    /**
     * The error goes to the checkout listener before the activity closes, so the caller always
     * receives it.
     */
    private fun onErrorResponse(errorResponse: ErrorResponse) {
        SdkUiInitializer.getCheckoutProListener()?.onError(errorResponse)
        finish()
    }

}
