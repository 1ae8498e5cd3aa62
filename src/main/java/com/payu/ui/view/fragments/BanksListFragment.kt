/*
 * Driven entirely by its arguments, which are copied into a map for the BankViewModel's factory
 * and also read directly to pick the mode. With offersList present the list shows offers and
 * nothing else is set up. Otherwise a paymentType is required, and the list gets a search filter.
 * Selections go to the activity's shared PaymentViewModel, and EMI or UPI ID choices go to the api
 * layer.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.BankAdapter
import com.payu.ui.model.adapters.OfferDetailsAdapter
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.BankViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * A list of banks, wallets, UPI apps, EMI banks or currencies for one payment type, or the offers
 * list when "offersList" is given.
 */
class BanksListFragment : Fragment(), BankAdapter.OnBankAdapterListener, OfferDetailsAdapter.OnOfferDetailsListener {

    private var title: TextView? = null
    private var paymentViewModel: PaymentViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_banks_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val params = HashMap<String, Any>()
        // Null values are skipped because the map holds non-null values only.
        arguments?.keySet()?.forEach { key -> arguments?.get(key)?.let { params[key] = it } }
        val bankViewModel = ViewModelProvider(this, ViewModelFactory(requireActivity().application, params))
            .get(BankViewModel::class.java)
        // Scoped to the activity, so the selection is shared with the activity and its other
        // fragments.
        val viewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        paymentViewModel = viewModel
        title = view.findViewById(R.id.tvBanksTitle)
        bankViewModel.titleText.observe(viewLifecycleOwner) { title?.text = it }
        val list = view.findViewById<RecyclerView>(R.id.rvBanks).apply { layoutManager = LinearLayoutManager(context) }
        val offers = arguments?.getParcelableArrayList<OfferInfo>("offersList")
        if (offers != null) {
            list.adapter = OfferDetailsAdapter(requireActivity(), this, offers, viewModel)
            // Returns before the search box and the UPI ID row are wired, so in offer mode neither
            // responds.
            return
        }
        // Without a payment type no adapter is set, and the list stays empty.
        val paymentType = arguments?.getSerializable("paymentType") as? PaymentType ?: return
        viewModel.setScreenName(paymentType.name)
        val paymentState = arguments?.getSerializable("paymentState") as? PaymentState
        val allBanks = arguments?.getParcelableArrayList<PaymentOption>("allBanksList") ?: ArrayList()
        // For UPI the list holds the UPI apps found on the device; the UPI ID entry opens the collect form.
        // Otherwise the user's saved options of this mode come first.
        val saved = arguments?.getParcelableArrayList<PaymentMode>("savedBanksList").orEmpty().flatMap { it.optionDetail.orEmpty() }
        // A UPI list with no value yet falls back to the same saved-plus-all list the other types
        // use.
        val banks = (if (paymentType == PaymentType.UPI) bankViewModel.paymentOptionsList.value else null) ?: ArrayList(saved + allBanks)
        val upiId = view.findViewById<TextView>(R.id.tvPayByUpiId)
        bankViewModel.isUpiAvailable.observe(viewLifecycleOwner) { upiId.visibility = if (it) View.VISIBLE else View.GONE }
        // Picks the collect option from the full list, not the displayed one, and routes it
        // through emiSelected; nothing happens when that list has none.
        upiId.setOnClickListener { Utils.getUpiCollectPaymentOption(allBanks)?.let { emiSelected(it) } }
        val adapter = BankAdapter(requireActivity(), this, paymentType, banks, paymentState)
        list.adapter = adapter
        view.findViewById<SearchView>(R.id.svBanks).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = false
            // Each keystroke refilters the adapter; submit returns false, so the search view keeps
            // its default handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                adapter.filter.filter(newText)
                return true
            }
        })
    }

    override fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean) {
        // Only records the choice in the shared view model, where it stays until unselected or
        // replaced.
        paymentViewModel?.selectedPaymentOption = paymentOption
    }

    override fun itemUnSelected() {
        paymentViewModel?.selectedPaymentOption = null
    }

    /** Also the UPI ID entry: the layer answers with the form its state needs. */
    override fun emiSelected(paymentOption: PaymentOption) {
        // A card type group (credit, debit, cardless) lists its banks first.
        val banks = paymentOption.optionList
        // Example: a group that is not a bank and holds three banks opens a new list of those
        // three under EMI. A bank, or a group with no banks, goes straight to the layer.
        if (paymentOption is EMIOption && !paymentOption.isBankOption && !banks.isNullOrEmpty()) {
            paymentViewModel?.openPaymentList(banks, PaymentType.EMI)
            return
        }
        // Nothing happens when the api layer is not set; the toolbar is built from the option's
        // additional charge.
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(paymentOption, null),
            ViewUtils.getToolbar(requireContext(), paymentOption.additionalCharge)
        )
    }

    override fun showError(shouldShowErrorView: Boolean, searchText: String?) {
        // When the adapter asks for the error view, the title shows the search text; a false flag
        // leaves the title as it is.
        if (shouldShowErrorView) title?.text = searchText
    }

    override fun openBottomSheetOnValidation(isOfferValid: Boolean) {
        // Only an invalid offer opens the offer sheet, passing false; a valid one needs nothing
        // here.
        if (!isOfferValid) paymentViewModel?.openUseOfferSheet(false)
    }
}
