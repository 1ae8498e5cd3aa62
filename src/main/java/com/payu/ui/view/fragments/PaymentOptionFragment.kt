/*
 * Fills the first checkout screen from the activity-scoped PaymentViewModel, so it shows state
 * shared with the other screens of the same activity. Four RecyclerViews observe the
 * recommendation, quick-option and more-option LiveData. The quick options are split by type into
 * a saved-card list and a closed-loop wallet list. Each emission replaces the adapter. A null list
 * leaves its RecyclerView with no adapter, and for the two quick lists an empty one does too. A
 * tap on a recommendation is routed by onRecommendationClicked.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.model.adapters.ClosedLoopWalletAdapter
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.adapters.SavedCardsListAdapter
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * The first checkout screen: recommendations, saved options, closed-loop wallets and the list of
 * payment modes.
 */
class PaymentOptionFragment : Fragment(), SavedCardsListAdapter.SavedOptionsListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_payment_option, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        viewModel.setScreenName("L1 Checkout Screen")
        val header = view.findViewById<TextView>(R.id.tvHeaderSummary)
        // A null or empty summary hides the header instead of showing an empty line.
        viewModel.headerSummary.observe(viewLifecycleOwner) {
            header.text = it
            header.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val recommended = list(view, R.id.rvRecommendedOptions)
        viewModel.globalVaultRecommendationList.observe(viewLifecycleOwner) { options ->
            recommended.adapter = options?.let {
                RecommendedOptionAdapter(context, viewModel, it).apply {
                    // Only the payment mode from the click is used; the other two arguments are
                    // ignored.
                    onItemClickListener = { _, paymentMode, _ -> onRecommendationClicked(viewModel, paymentMode) }
                }
            }
        }
        val quick = list(view, R.id.rvQuickOptions)
        val wallets = list(view, R.id.rvClosedLoopWallets)
        viewModel.quickOptionsList.observe(viewLifecycleOwner) { options ->
            // The rows bind and open saved cards and meal cards; other saved options are listed in their mode's list.
            val saved = options?.filter { it.type == PaymentType.CARD || it.type == PaymentType.SODEXO }
            // For quick options of types CARD, CLOSED_LOOP_WALLET and one other, the card goes
            // here and the wallet goes to the wallet list. The option of the other type appears in
            // neither.
            quick.adapter = if (saved.isNullOrEmpty()) null else SavedCardsListAdapter(context, viewModel, this, ArrayList(saved))
            val closedLoop = options?.filter { it.type == PaymentType.CLOSED_LOOP_WALLET }
            wallets.adapter = if (closedLoop.isNullOrEmpty()) null else ClosedLoopWalletAdapter(context, viewModel, ArrayList(closedLoop))
        }
        val other = list(view, R.id.rvOtherOptions)
        viewModel.moreOptionList.observe(viewLifecycleOwner) { options ->
            other.adapter = options?.let { OtherPaymentOptionsAdapter(viewModel, it) }
        }
    }

    private fun onRecommendationClicked(viewModel: PaymentViewModel, paymentMode: PaymentMode) {
        // The vault check comes first, so a vault mode of type CARD still opens the sheet; every
        // non-vault type other than CARD goes to onMoreOptionSelected.
        if (paymentMode.isGlobalVaultPaymentMode) viewModel.showGlobalVaultSheet()
        else if (paymentMode.type == PaymentType.CARD) viewModel.onQuickOptionSelected(paymentMode)
        else viewModel.onMoreOptionSelected(paymentMode)
    }

    /**
     * Gives each list a vertical layout manager with nested scrolling turned off, so it takes no
     * part in nested scrolling with an enclosing scrolling parent.
     */
    private fun list(view: View, id: Int): RecyclerView =
        view.findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
        }

    // This list never turns on delete mode; saved cards are deleted on the payment form screen.
    override fun onDeleteClicked(deleteIndex: Int, savedCardOption: SavedCardOption) {
    }
}
