/*
 * Builds a card payment form from the fragment arguments, using the EMI view model when an
 * "emiList" argument is present and the card view model otherwise. Every text field pushes its
 * text into the view model through watch. The view model's LiveData then drives the title, logo,
 * errors, visibility, tenure list and pay button, all tied to the view lifecycle. The pay button
 * either pays at once or, for a non-EMI card with a selected offer, first asks the API layer to
 * validate the offer for the typed number. bindEligibility wires the EMI-only phone, PAN and error
 * views after the shared bindings.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.PaymentCardViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The card form: a new card, a Sodexo card, or a card EMI with its tenures when "emiList" is
 * given.
 */
class EmiFragment : Fragment() {

    /**
     * Null until onViewCreated finds it; the card image observer draws into it.
     */
    var logoImageView: ImageView? = null
    /**
     * Set true once the layout views are found; nothing in this class sets it back to false.
     */
    var isLayoutShown = false
    var layoutContainer: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_emi, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only a null list selects the plain card form; an empty list still takes the EMI path,
        // because only null is tested.
        val emiList = arguments?.getParcelableArrayList<PaymentOption>("emiList")
        // Only arguments that exist are put into params, so the factory sees a missing key rather
        // than a null value.
        val params = HashMap<String, Any>()
        emiList?.let { params["emiList"] = it }
        arguments?.getSerializable("paymentState")?.let { params["paymentState"] = it }
        val factory = ViewModelFactory(requireActivity().application, params)
        // Without an EMI list this is the plain card form, which the EMI view model cannot build.
        val viewModel = if (emiList != null) ViewModelProvider(this, factory).get(EmiViewModel::class.java)
        else ViewModelProvider(this, factory).get(PaymentCardViewModel::class.java)
        // Set after get, so it is applied again each time the view is created, even when the
        // provider hands back an existing view model.
        viewModel.isEmiFlow = emiList != null
        // Falls back to "Cards" when the argument is absent or is not a String; the screen name
        // below uses the same fallback.
        viewModel.paymentMode = arguments?.getSerializable("initiated_from") as? String ?: "Cards"
        val paymentViewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        paymentViewModel.setScreenName(arguments?.getString("initiated_from") ?: "Cards")
        layoutContainer = view.findViewById(R.id.llEmiLayoutContainer)
        logoImageView = view.findViewById(R.id.ivEmiBankLogo)
        isLayoutShown = true
        val title = view.findViewById<TextView>(R.id.tvEmiTitle)
        viewModel.cardNumberHint.observe(viewLifecycleOwner) { title.text = it }
        viewModel.cardImage.observe(viewLifecycleOwner) { ImageViewUtils.setImage(logoImageView, it) }
        // The card number goes to onCardNumberChanged whole. Expiry and CVV are stored before
        // their validator runs, so validation sees the latest text.
        watch(view, R.id.etCardNumber) { viewModel.onCardNumberChanged(it) }
        watch(view, R.id.etExpiry) { viewModel.expiryInput = it; viewModel.validateExpiryInput() }
        watch(view, R.id.etCardCvv) { viewModel.cvvInput = it; viewModel.validateCvv() }
        val expiry = view.findViewById<EditText>(R.id.etExpiry)
        viewModel.expiryError.observe(viewLifecycleOwner) { expiry.error = it }
        val cvv = view.findViewById<EditText>(R.id.etCardCvv)
        viewModel.cvvError.observe(viewLifecycleOwner) { cvv.error = it }
        val name = view.findViewById<EditText>(R.id.etNameOnCard)
        viewModel.showNameOnCardView.observe(viewLifecycleOwner) { name.visibility = if (it) View.VISIBLE else View.GONE }
        // Name checks run in the fragment: the text is stored, checked with
        // Utils.isValidNameOnCard, and the field error is set from the result. updateSubmitState
        // runs last, so it sees the new validity flag.
        watch(view, R.id.etNameOnCard) {
            viewModel.cardOption.nameOnCard = it
            viewModel.nameOnCardValid = Utils.isValidNameOnCard(it)
            name.error = if (viewModel.nameOnCardValid) null else getString(R.string.payu_invalid_name_on_card)
            viewModel.updateSubmitState()
        }
        val binInfo = view.findViewById<TextView>(R.id.tvCardBinInfo)
        // Null parts and a zero or negative charge are dropped before joining. For example, a bank
        // and a scheme with a null type and a charge of 0 gives two parts with one " · " between
        // them. No bin info gives an empty label.
        viewModel.cardType.observe(viewLifecycleOwner) {
            val info = viewModel.cardOption.cardBinInfo
            binInfo.text = if (info == null) "" else listOfNotNull(info.issuingBank, info.cardScheme?.name, info.cardType?.name,
                info.additionalCharge?.takeIf { it > 0 }?.let { getString(R.string.payu_additional_charge, it) }).joinToString(" · ")
        }
        val offer = view.findViewById<TextView>(R.id.tvOfferText)
        // A null or empty text hides the label rather than leaving an empty row; the card error
        // below follows the same rule.
        viewModel.offerText.observe(viewLifecycleOwner) {
            offer.text = it
            offer.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val bankDown = view.findViewById<View>(R.id.tvBankDown)
        // Comparing with true makes a null value count as not down.
        viewModel.isBankDown.observe(viewLifecycleOwner) { bankDown.visibility = if (it == true) View.VISIBLE else View.GONE }
        val error = view.findViewById<TextView>(R.id.tvCardError)
        viewModel.cardNumberError.observe(viewLifecycleOwner) {
            error.text = it
            error.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        (viewModel as? EmiViewModel)?.let { bindEligibility(view, it) }
        // Each emitted tenure list gets a new adapter, built with the view model, rather than an
        // update to the old one.
        val tenures = view.findViewById<RecyclerView>(R.id.rvEmiTenures).apply { layoutManager = LinearLayoutManager(context) }
        viewModel.emiTenureOptions.observe(viewLifecycleOwner) { tenures.adapter = EmiTenuresAdapter(context, it, viewModel) }
        val pay = view.findViewById<Button>(R.id.btnCardPay)
        viewModel.submitEnabled.observe(viewLifecycleOwner) { pay.isEnabled = it }
        pay.setOnClickListener {
            // When this yields null, payment goes ahead without offer validation.
            val category = Utils.getCategoryForOffer(viewModel.cardOption.cardBinInfo?.cardType?.name)
            // As saved cards and banks do: a selected offer is validated for this card first, and
            // one that does not apply opens the use-another-offer sheet.
            if (Utils.isOfferSelected() && !viewModel.isEmiFlow && category != null) {
                // Every occurrence of cardNumberSeparator is stripped first; with a space
                // separator, "4111 1111" is sent as "41111111". Two nulls fill the listener's
                // other arguments.
                SdkUiInitializer.apiLayer?.validateOfferDetails(category, viewModel.cardNumberInput.replace(viewModel.cardNumberSeparator, ""),
                    null, null, object : OnValidateOfferListener {
                        override fun onValidateOfferResponse(offerDetails: ValidateOfferInfo?) {
                            // A null response or isValid true pays. A response whose isValid is
                            // false or null opens the offer sheet instead.
                            if (offerDetails == null || offerDetails.isValid == true) viewModel.makePayment()
                            else paymentViewModel.openUseOfferSheet(false)
                        }
                    })
            } else {
                // EMI payments, payments without a selected offer and cards with no offer category
                // all pay here without validation.
                viewModel.makePayment()
            }
        }
    }

    /** The mobile number (and PAN) an EMI plan checks eligibility by, and the plan's not-eligible message. */
    private fun bindEligibility(view: View, viewModel: EmiViewModel) {
        val phone = view.findViewById<EditText>(R.id.etEmiPhone)
        viewModel.showMobileNumberView.observe(viewLifecycleOwner) { phone.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.bankMessage.observe(viewLifecycleOwner) { phone.hint = it }
        // The number is stored before onPhoneNumberEntered runs, so that call sees the current
        // text.
        watch(view, R.id.etEmiPhone) {
            viewModel.phoneNumber = it
            viewModel.onPhoneNumberEntered(it)
        }
        // Only this payment state swaps the card number field for a PAN field.
        if (viewModel.paymentState == PaymentState.MobilePanTenureEligibility) {
            // No card number is asked for here; the PAN goes with the payment.
            view.findViewById<View>(R.id.etCardNumber).visibility = View.GONE
            val pan = view.findViewById<EditText>(R.id.etEmiPan).apply { visibility = View.VISIBLE }
            viewModel.showPanNo.value = true
            watch(view, R.id.etEmiPan) {
                // The text is trimmed both for storing and for validating, so a stray trailing
                // space does not make a number invalid.
                viewModel.panNumber = it.trim()
                viewModel.panNoValid = Utils.isValidPanNumber(it.trim())
                pan.error = if (viewModel.panNoValid) null else getString(R.string.please_enter_valid_pan_number)
                // Called after the flag changes, so the submit state reflects the new PAN
                // validity.
                viewModel.updateSubmitState()
            }
        }
        val error = view.findViewById<TextView>(R.id.tvEmiError)
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            error.text = it
            error.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * findViewById's result is used directly, so an id missing from the layout fails when the
     * listener is attached.
     */
    private fun watch(view: View, id: Int, onChange: (String) -> Unit) {
        view.findViewById<EditText>(id).doAfterTextChanged { onChange(it.toString()) }
    }
}
