/*
 * Lists the saved cards passed in "PayUSavedCards", toggles a delete mode, deletes a card and
 * opens the card form for a new one. SavedCardsViewModel is built from the same list. Its
 * showDeleteIcon and visibleCards LiveData push changes into one shared adapter, which is redrawn
 * in full each time. A delete stores the card token on the view model and passes the view model
 * itself to the API layer's deleteSavedOption. A global layout listener is attached to the
 * container after everything else is bound.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.SavedCardsListAdapter
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.SavedCardsViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * Saved cards (or saved Sodexo cards) with the entry to add a new one.
 */
class PaymentFormFragment : Fragment(), SavedCardsListAdapter.SavedOptionsListener {

    var layoutListener: LayoutHeightListener? = null
    var hasSavedCards = false
    var savedCardsViewModel: SavedCardsViewModel? = null
    var containerLayout: LinearLayout? = null
    var savedCardsHeight: Int = 0
    /**
     * One instance serves the RecyclerView and both observers, so delete mode and list changes
     * reach the same rows.
     */
    private var adapter: SavedCardsListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_payment_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val paymentViewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        // A missing argument becomes an empty list: hasSavedCards is then false and the adapter
        // starts empty instead of failing.
        val savedCards = arguments?.getParcelableArrayList<PaymentMode>("PayUSavedCards") ?: ArrayList()
        val initiatedFrom = arguments?.getString("initiated_from")
        hasSavedCards = savedCards.isNotEmpty()
        paymentViewModel.setScreenName(initiatedFrom ?: "Cards")
        savedCardsViewModel = ViewModelProvider(
            this, ViewModelFactory(requireActivity().application, hashMapOf<String, Any>("PayUSavedCards" to savedCards))
        ).get(SavedCardsViewModel::class.java)
        containerLayout = view.findViewById(R.id.llSavedCardsContainer)
        adapter = SavedCardsListAdapter(context, paymentViewModel, this, savedCards)
        view.findViewById<RecyclerView>(R.id.rvSavedCards).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = this@PaymentFormFragment.adapter
        }
        savedCardsViewModel?.showDeleteIcon?.observe(viewLifecycleOwner) {
            adapter?.showDeleteIcon = it
            // notifyDataSetChanged rebinds every row, so each row picks up the new delete-icon
            // flag.
            adapter?.notifyDataSetChanged()
        }
        savedCardsViewModel?.visibleCards?.observe(viewLifecycleOwner) {
            // The emitted list is copied into a new ArrayList before the adapter gets it.
            adapter?.savedCardsList = ArrayList(it)
            adapter?.notifyDataSetChanged()
        }
        view.findViewById<TextView>(R.id.tvManageCards).setOnClickListener {
            // Toggles delete mode; a null current value counts as off, so the first tap turns it
            // on.
            savedCardsViewModel?.showDeleteIcon?.value = savedCardsViewModel?.showDeleteIcon?.value != true
        }
        val addCard = view.findViewById<TextView>(R.id.tvAddCard)
        // Hidden only when should_hide_add_card is true; a missing argument leaves the entry
        // visible.
        addCard.visibility = if (arguments?.getBoolean("should_hide_add_card") == true) View.GONE else View.VISIBLE
        addCard.setOnClickListener {
            // Only initiated_from is passed, with no emiList, so EmiFragment builds its plain card
            // form rather than the EMI one.
            paymentViewModel.navigateToFragment(EmiFragment().apply {
                arguments = Bundle().apply { putSerializable("initiated_from", initiatedFrom) }
            }, initiatedFrom)
        }
        containerLayout?.viewTreeObserver?.addOnGlobalLayoutListener(LayoutHeightListener(this))
    }

    /**
     * The saved-cards height is measured once, so the layout listener is removed after its first
     * pass.
     */
    fun updateLayoutState() {
        containerLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onDeleteClicked(deleteIndex: Int, savedCardOption: SavedCardOption) {
        // Without a view model nothing happens. Otherwise the chosen card's token is set on it
        // before it is passed to deleteSavedOption.
        savedCardsViewModel?.let {
            it.selectedCardToken = savedCardOption.cardToken
            SdkUiInitializer.apiLayer?.deleteSavedOption(savedCardOption, it)
        }
    }
}
