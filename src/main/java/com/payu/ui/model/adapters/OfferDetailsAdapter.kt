/*
 * Shows a searchable list of payment offers in a RecyclerView and lets the user apply one offer or
 * remove it. getFilter narrows offersList into offersFilteredList, and binding, clicks and the
 * item count all read offersFilteredList. The chosen offer is stored as an index into offersList,
 * so it stays on the same offer after a new search. The holder's click handler updates the shared
 * InternalConfig and PaymentViewModel state and the tapped row's buttons, and binding rebuilds
 * each row from that state when rows scroll or the list is refiltered.
 */
package com.payu.ui.model.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.ui.R
import com.payu.ui.viewmodel.PaymentViewModel

import java.util.ArrayList
import java.util.Locale

/**
 * Lists offers with a search filter. Choosing an offer writes it to InternalConfig.offerInfo and
 * its index in offersList to paymentOptionViewModel.selectedIndex. Removing it sets them to null
 * and -1.
 */
class OfferDetailsAdapter(
    val context: Activity,
    val onOfferDetailsListener: OnOfferDetailsListener?,
    var offersList: ArrayList<OfferInfo>,
    var paymentOptionViewModel: PaymentViewModel

) : RecyclerView.Adapter<OfferDetailsAdapter.ViewHolder>(), Filterable {
    /**
     * Looks up each row's views once when the holder is created, hides the proceed-to-pay button,
     * and sends taps on the use, remove and terms views to onClick.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val ivPaymentOptionIcon: ImageView
        val ivRightArrow: ImageView
        val tvPaymentOptionName: TextView
        val tvOfferText: TextView
        val tvPaymentOptionDetails: TextView
        val useOfferButton: Button
        val tvtnc: TextView
        val removeOfferButton: TextView
        val clOtherOption: ConstraintLayout
        private val rlOptionDetail: RelativeLayout

        init {

            ivPaymentOptionIcon = itemView.findViewById(R.id.ivPaymentOptionIcon)
            ivRightArrow = itemView.findViewById(R.id.ivRightArrow)
            tvPaymentOptionName = itemView.findViewById(R.id.tvPaymentOptionName)
            tvOfferText = itemView.findViewById(R.id.tvOfferText)
            tvPaymentOptionDetails = itemView.findViewById(R.id.tvPaymentOptionDetails)
            useOfferButton = itemView.findViewById(R.id.useOfferButton)
            tvtnc = itemView.findViewById(R.id.tvtnc)
            removeOfferButton = itemView.findViewById(R.id.removeOfferButton)
            // The shared row layout carries a proceed-to-pay button that this list hides, once per
            // holder.
            itemView.findViewById<Button>(R.id.btnProceedToPay).visibility = View.GONE
            clOtherOption = itemView.findViewById(R.id.clOtherOption)
            rlOptionDetail = itemView.findViewById(R.id.rlOptionDetail)
            // The holder itself listens to all three views, so onClick tells them apart by view
            // id.
            useOfferButton.setOnClickListener(this)
            removeOfferButton.setOnClickListener(this)
            tvtnc.setOnClickListener(this)

        }



        /**
         * Handles three ids and ignores any other id or a null view: terms toggles the terms text,
         * remove clears the chosen offer and use applies the tapped offer; adapterPosition indexes
         * offersFilteredList, the list that binding uses.
         */
        override fun onClick(v: View?) {
            val id: Int? = v?.id
            if (id != R.id.useOfferButton) {
                if (id != R.id.removeOfferButton) {
                    if (id == R.id.tvtnc) {


                        // Toggle between the offer's terms text and the plain T&C label
                        if (tncPosition != adapterPosition) {
                            // Example: tapping the terms of row 2 while tncPosition is -1 shows
                            // that offer's tnc and sets tncPosition to 2; tapping it again takes
                            // the else branch and restores the label.
                            this.tvtnc.text = offersFilteredList[adapterPosition].tnc
                            this.tvtnc.setTextColor(context.getColor(R.color.payu_color_8f9dbd))
                            tncPosition = adapterPosition
                        } else {
                            tncPosition = -1
                            this.tvtnc.text = context.getText(R.string.tnc)
                            this.tvtnc.setTextColor(context.getColor(R.color.payu_color_053bc1))

                        }

                        return
                    }
                } else {

                    // Only this row's buttons change here, because binding shows remove only on
                    // the row whose offer is at selectedIndex.
                    InternalConfig.offerInfo =null
                    this.removeOfferButton.visibility = View.GONE
                    this.useOfferButton.visibility = View.VISIBLE
                    paymentOptionViewModel.selectedIndex = -1
                    selectedPosition = -1
                    paymentOptionViewModel.isLoading = false

                    return
                }
            } else {
                // selectedIndex is the offer's index in offersList, so a new search text keeps it
                // on the same offer.
                InternalConfig.offerInfo = offersFilteredList[adapterPosition]


                removeOfferButton.visibility = View.VISIBLE
                this.useOfferButton.visibility = View.GONE
                // previous must be computed before selectedIndex is overwritten. Example:
                // offersList [A,B,C,D], selectedIndex 2 and filtered [C,D] give previous 0 for C;
                // tapping D at position 1 sets selectedIndex to 3 and refreshes row 0. With no
                // selection, getOrNull(-1) returns null and previous is -1.
                val previous = offersFilteredList.indexOf(offersList.getOrNull(paymentOptionViewModel.selectedIndex))
                paymentOptionViewModel.selectedIndex = offersList.indexOf(offersFilteredList[adapterPosition])
                selectedPosition = adapterPosition
                paymentOptionViewModel.isLoading = true
                // The offer chosen before, if any, shows its use button again.
                if (previous != -1) notifyItemChanged(previous)
                return
            }
        }

    }

    /** Position of the row showing its offer's terms, or -1. */
    private var tncPosition = -1
    /**
     * Starts as the same list object as offersList, so before any search every offer is shown;
     * publishResults replaces it with each filter result.
     */
    private var offersFilteredList = offersList
    private var selectedPosition: Int = -1


    /**
     * Returns a new Filter on each call, and performFiltering always searches offersList rather
     * than the current filtered list, so each query starts from all offers.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString: String = charSequence.toString().trim()
                // Runs on a worker thread: the shown list changes only in publishResults.
                val filterResults = FilterResults()
                // A blank or whitespace-only query returns offersList itself, which restores the
                // full list.
                if (charString.isEmpty()) {
                    filterResults.values = offersList
                } else {
                    val filteredList = ArrayList<OfferInfo?>()
                    for (offerInfo in offersList) {

                        // Matches case-insensitively on the title, then the description. The
                        // else-if adds each offer at most once even when both match, and a null
                        // title or description never matches. For example, the query "bank"
                        // matches the title "Flat Bank offer".
                        if ((offerInfo.title?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) == true)) {
                            filteredList.add(offerInfo)
                        }else if ((offerInfo.description?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) == true)) {
                            filteredList.add(offerInfo)
                        }

                    }
                    filterResults.values = filteredList
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // An empty result calls showError(true, searchText) and a non-empty one calls
                // showError(false, null).
                offersFilteredList = filterResults.values as ArrayList<OfferInfo>
                if (offersFilteredList.size == 0) {
                    onOfferDetailsListener?.showError(true, charSequence.toString())
                } else {
                    onOfferDetailsListener?.showError(false, null)
                }
                // The whole list is rebound because filtering can change which offer sits at each
                // position.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return offersFilteredList.size
    }

    /**
     * Rebuilds all of a row's state from offersFilteredList, selectedIndex and tncPosition, so a
     * recycled holder keeps no buttons or terms text from the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvPaymentOptionName.text =
            offersFilteredList[position].title?.trim()

        holder.tvPaymentOptionDetails.visibility = View.VISIBLE
        holder.tvPaymentOptionDetails.text = offersFilteredList[position].description?.trim()
        // Every offer is in offersList, so this shows "use" for every row except the offer at
        // selectedIndex, which shows "remove".
        val index = offersList.indexOf(offersFilteredList[position])
        if (paymentOptionViewModel.selectedIndex == -1 && index == -1 || paymentOptionViewModel.selectedIndex !=  index) {
            holder.useOfferButton.visibility=View.VISIBLE
            holder.removeOfferButton.visibility=View.GONE
        } else {
            holder.removeOfferButton.visibility=View.VISIBLE
            holder.useOfferButton.visibility=View.GONE
        }
        holder.tvtnc.visibility=View.VISIBLE
        // tncPosition is compared with the filtered-list position, the same kind of position that
        // onClick stored.
        holder.tvtnc.text = if (tncPosition == position) offersFilteredList[position].tnc else context.getText(R.string.tnc)
        holder.tvtnc.setTextColor(context.getColor(if (tncPosition == position) R.color.payu_color_8f9dbd else R.color.payu_color_053bc1))

        // Every row gets the same cards icon, whatever the offer.
        holder.ivPaymentOptionIcon.setImageResource(
            R.drawable.payu_credit_debit_cards
        )


        handleNoSelection(holder)

    }
    /**
     * Gives every row the same look: name and details may wrap, both keep an end margin of
     * payu_dimen_26dp, the arrow is hidden and the background is white. The casts need the name's
     * parent to be a RelativeLayout and the details' parent to be a LinearLayout, and throw
     * ClassCastException otherwise.
     */
    private fun handleNoSelection(holder: ViewHolder) {
        holder.tvPaymentOptionName.isSingleLine = false


        val layoutParams = holder.tvPaymentOptionName.layoutParams as RelativeLayout.LayoutParams
        layoutParams.marginEnd = context.getResources().getDimension(R.dimen.payu_dimen_26dp).toInt()
        holder.tvPaymentOptionName.layoutParams = layoutParams
        holder.tvPaymentOptionDetails.isSingleLine = false


        val layoutParamsOptionDetail =
            (holder.tvPaymentOptionDetails).layoutParams as LinearLayout.LayoutParams
        layoutParamsOptionDetail.marginEnd =
            context.getResources().getDimension(R.dimen.payu_dimen_26dp).toInt()
        holder.tvPaymentOptionDetails.layoutParams = layoutParamsOptionDetail
        holder.ivRightArrow.visibility = View.GONE
        holder.ivRightArrow.setImageDrawable(context.getDrawable(R.drawable.payu_arrow_right))
        holder.clOtherOption.setBackgroundColor(
            ContextCompat.getColor(context, R.color.payu_color_ffffff)
        )

    }


    /**
     * Every offer row uses other_option_list_item; attachToRoot is false because RecyclerView adds
     * the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.other_option_list_item, parent, false)
        return ViewHolder(view)
    }


    /**
     * Called after every filter pass with whether the result is empty; searchText is the query
     * when it is empty and null otherwise.
     */
    interface OnOfferDetailsListener {
        fun showError(shouldShowErrorView: Boolean, searchText: String?)
    }
}
