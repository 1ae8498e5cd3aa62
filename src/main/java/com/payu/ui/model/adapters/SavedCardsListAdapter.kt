/*
 * Renders saved payment options, both cards and Sodexo cards, as RecyclerView rows and routes taps
 * on them to PaymentViewModel or to a SavedOptionsListener. onBindViewHolder fills each row's
 * texts, asks the API layer for the issuer icon asynchronously, then picks one look from the
 * adapter-wide showDeleteIcon flag, the row's isBankDown flag, offer availability and, for Sodexo,
 * the card's fetchedStatus. The show…View helpers only toggle visibility and enabled state, so
 * every bind first resets the arrow drawable and the spinner. Every position has its own view
 * type, so a holder is reused only for the same position.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.CardOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.PaymentViewModel

class SavedCardsListAdapter(
    val context: Context?,
    val viewModel: PaymentViewModel,
    val savedOptionsListener: SavedOptionsListener,
    var savedCardsList: ArrayList<PaymentMode>,
    var isBankDown: Boolean = false
) : RecyclerView.Adapter<SavedCardsListAdapter.ViewHolder>() {

    /**
     * When true, card rows bind in delete mode and an arrow tap reports a deletion instead of
     * selecting the card; the change shows on rows only as they are next bound.
     */
    var showDeleteIcon = false

    /**
     * Shared by all holders, so the one-second debounce in the arrow listener also blocks arrow
     * taps on other rows for that second.
     */
    private var mLastClickTime = 0L

    /*
        Show the bank down state and disable the card item.
     */
    private fun showBankDownView(holder: ViewHolder, position: Int) {
        with(holder) {
            tvBankDown.visibility = View.GONE
            // This sets the adapter's own isBankDown property, not the row's, and nothing in this
            // class sets it back to false.
            isBankDown = true
            ViewUtils.apply {
                // Reads the text already set on tvCardNumber, so the card number must be bound
                // before this runs; the !! throws when the adapter was built with a null context.
                showSpanView(context!!, tvCardNumber.text.toString(), R.drawable.ic_frame, tvCardNumber)
            }
            tvOfferText.visibility = View.GONE
            rlOtherOption.isEnabled = false
            ViewUtils.apply {
                disableView(ivCardIssuerIcon)
                disableView(tvBankName)
                disableView(tvCardScheme)
                disableView(ivRightArrow)
            }
        }
    }

    /**
     * The row click is disabled, but the arrow stays enabled and shows the delete drawable, so a
     * tap on the arrow is the only way to act on the row.
     */
    private fun showDeleteCardView(holder: ViewHolder) {
        with(holder) {
            tvBankDown.visibility = View.GONE
            tvOfferText.visibility = View.GONE
            rlOtherOption.isEnabled = false
            ivRightArrow.setImageResource(R.drawable.payu_delete)
            ViewUtils.apply {
                enableView(ivCardIssuerIcon)
                enableView(tvBankName)
                enableView(tvCardScheme)
                enableView(ivRightArrow)
            }
        }

    }

    /**
     * Used only for Sodexo cards whose balance is below the payment amount; the row stays visible
     * but cannot be selected.
     */
    private fun showLowBalanceSodexo(holder: ViewHolder) {
        with(holder) {
            tvLowBalance.visibility = View.VISIBLE
            tvBankDown.visibility = View.GONE
            tvOfferText.visibility = View.GONE
            rlOtherOption.isEnabled = false
            ViewUtils.apply {
                disableView(ivCardIssuerIcon)
                disableView(tvBankName)
                disableView(tvCardScheme)
                disableView(ivRightArrow)
            }
        }
    }

    /*
        Show normal card item. And enable all Views.
     */
    private fun showNormalView(holder: ViewHolder) {
        with(holder) {
            tvBankDown.visibility = View.GONE
            tvOfferText.visibility = View.GONE
            rlOtherOption.isEnabled = true
            ViewUtils.apply {
                enableView(ivCardIssuerIcon)
                enableView(tvBankName)
                enableView(tvCardScheme)
                enableView(ivRightArrow)
            }
        }
    }

    /*
       Show if offer is available on card.
    */
    private fun showOfferView(holder: ViewHolder, position: Int) {
        with(holder) {
            tvBankDown.visibility = View.GONE
            tvOfferText.visibility = View.VISIBLE
            rlOtherOption.isEnabled = true
            ViewUtils.apply {
                enableView(ivCardIssuerIcon)
                enableView(tvBankName)
                enableView(tvCardScheme)
                enableView(ivRightArrow)
            }
        }
    }


    override fun getItemCount(): Int {
        return savedCardsList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first option detail is shown; if optionDetail is null this is null and the !!
        // below throws.
        val option = savedCardsList[position].optionDetail?.get(0)

        with(holder) {
            // Resets what delete mode changes, because showDeleteCardView swaps the arrow drawable
            // and disables the row.
            ivRightArrow.setImageResource(R.drawable.payu_arrow_right)
            rlOtherOption.isEnabled = true
            // The lambda reads the row through the position captured at bind time, and it replaces
            // the listener set in the ViewHolder's init block.
            rlOtherOption.setOnClickListener {
                if (savedCardsList[position].type == PaymentType.SODEXO) {
                    context?.let {
                        AnalyticsUtils.logCardsL2ClickEvents(
                            it,
                            "Saved Sodexo Card",
                            savedCardsList[position].isOfferAvailable
                        )
                    }

                    // Throws ClassCastException if a SODEXO row's first detail is not a
                    // SodexoCardOption.
                    val sodexoCardOption = savedCardsList[position].optionDetail?.get(0) as SodexoCardOption

                    // fetched status 1 means the card details and balance are already available
                    if (sodexoCardOption.fetchedStatus == 1) {
                        viewModel.openBottomSheet(
                            savedCardsList[position].type,
                            savedCardsList[position].optionDetail?.get(0)
                        )
                    } else {
                        // Shows the spinner and the fetching text at once; the viewModel is handed
                        // to getBalanceFromSodexo, and if apiLayer is null no fetch starts and the
                        // spinner stays until the row is bound again.
                        holder.progressBar.visibility = View.VISIBLE
                        tvCardNumber.text = context?.getString(R.string.payu_fetching_card_number_and_balance)
                        SdkUiInitializer.apiLayer?.getBalanceFromSodexo(viewModel)


                    }
                } else {
                    context?.let {
                        AnalyticsUtils.logCardsL2ClickEvents(
                            it,
                            "Saved Card",
                            savedCardsList[position].isOfferAvailable
                        )
                    }

                    viewModel.openBottomSheet(
                        savedCardsList[position].type,
                        savedCardsList[position].optionDetail?.get(0)
                    )
                }


            }
        }

        // The spinner is hidden by default; only the Sodexo fetchedStatus -1 case and the click
        // handler above show it again.
        holder.progressBar.visibility = View.GONE

        val param = ImageParam(option!!,true, R.drawable.payu_cards_placeholder)

        // The icon is set whenever the listener fires; with a null apiLayer no request is made and
        // the icon keeps its previous image.
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(param, object : OnFetchImageListener {
            override fun onImageGenerated(result: ImageDetails) {
                ImageViewUtils.setImage(holder.ivCardIssuerIcon, result)
            }
        })

        when (savedCardsList[position].type) {
            PaymentType.CARD -> {
                with(holder) {
                    option as CardOption
                    // The card number is formatted together with its scheme, which may be null if
                    // no BIN info is present.
                    tvCardNumber.text = Utils.getFormattedString(option.cardNumber, option.cardBinInfo?.cardScheme)
                    tvLowBalance.visibility = View.GONE
                    // A blank bank name hides the view rather than leaving an empty line.
                    if (option.bankName.trim().isNotEmpty()) {
                        tvBankName.text = option.bankName
                        tvBankName.visibility = View.VISIBLE
                    } else
                        tvBankName.visibility = View.GONE

                    tvCardScheme.text = option.cardBinInfo?.cardType?.getTypeName()
                    tvCardScheme.visibility = View.VISIBLE

                    // Precedence is delete mode, then bank down, then offer, then normal; for
                    // example, a bank-down card shows the delete view while showDeleteIcon is
                    // true.
                    when {
                        showDeleteIcon -> {
                            showDeleteCardView(holder)
                        }
                        savedCardsList[position].isBankDown -> {
                            showBankDownView(holder, position)
                        }
                        else -> {
                            val cardSchemeName = option.cardBinInfo?.cardScheme?.name
                            // An offer shows only if one is selected, the scheme name is known and
                            // the offer applies to the card; the !! throws if issuingBank is null
                            // when the first two checks pass.
                            if (Utils.isOfferSelected() && cardSchemeName != null && Utils.isOfferAvailableForCards(
                                    option.cardBinInfo?.issuingBank!!,
                                    cardSchemeName
                                )
                            ) {
                                showOfferView(holder, position)
                            } else {
                                showNormalView(holder)
                            }
                        }
                    }
                }
            }
            PaymentType.SODEXO -> {
                holder.tvOfferText.visibility = View.GONE
                val sodexoCardOption = option as SodexoCardOption
                if (sodexoCardOption.bankName.trim().isNotEmpty())
                    holder.tvBankName.text = sodexoCardOption.bankName
                else
                    holder.tvBankName.visibility = View.GONE

                // A Sodexo card whose bank is down skips the fetchedStatus states entirely.
                if(savedCardsList[position].isBankDown.not()) {
                    // fetched status: -1 still fetching, 0 fetch failed, otherwise fetched
                    when (sodexoCardOption.fetchedStatus) {
                        -1 -> {
                            holder.tvBankName.visibility = View.GONE
                            holder.tvCardNumber.text =
                                context?.getString(R.string.payu_fetching_card_number_and_balance)
                            holder.progressBar.visibility = View.VISIBLE
                        }
                        0 -> {

                            holder.tvBankName.visibility = View.GONE
                            holder.tvCardNumber.text =
                                context?.getString(R.string.payu_couldnt_fetch_details)

                        }
                        else -> {

                            holder.tvBankName.visibility = View.VISIBLE
                            holder.tvOfferText.visibility = View.GONE
                            if (!sodexoCardOption.cardNumber.isNullOrBlank()) {
                                // Only the last eight characters of the card number are kept: a
                                // number of 1234567890123456 gives bankName followed by "
                                // 90123456".
                                holder.tvBankName.text = sodexoCardOption.bankName + " " + sodexoCardOption.cardNumber!!.takeLast(8)
                                holder.tvCardNumber.text = "Balance: ₹" + sodexoCardOption.balance
                                val balance = sodexoCardOption.balance?.toDouble()!!
                                if(balance < holder.amount!!) {
                                    showLowBalanceSodexo(holder)
                                }
                            }
                        }
                    }
                }else{
                    showBankDownView(holder, position)
                }

            }
            else -> {
                // Types other than CARD and SODEXO keep the default texts and only hide the scheme
                // line.
                holder.tvCardScheme.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.payu_saved_card_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Ids equal positions, so an id follows the slot and not the saved option.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A distinct view type per position stops RecyclerView from moving a holder, with its leftover
     * visibility and enabled state, to another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCardIssuerIcon: ImageView = itemView.findViewById(R.id.ivCardIssuerIcon)
        val tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
        val tvOfferText: TextView = itemView.findViewById(R.id.tvOfferText)
        val tvCardNumber: TextView = itemView.findViewById(R.id.tvCardNumber)
        val tvCardScheme: TextView = itemView.findViewById(R.id.tvCardScheme)
        val rlOtherOption: RelativeLayout = itemView.findViewById(R.id.clOtherOption)
        val ivRightArrow: ImageView = itemView.findViewById(R.id.ivRightArrow)
        val tvBankDown: TextView = itemView.findViewById(R.id.tvBankDown)
        val tvLowBalance: TextView = itemView.findViewById(R.id.tvLowBalance)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)!!
        /**
         * Read once when the holder is created, so a holder keeps the amount that was current at
         * that time; it is null when the API layer or its payment params are missing.
         */
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()


        init {
            ivRightArrow.setOnClickListener {
                // Taps less than 1000 ms after the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return@setOnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime()

                // In delete mode the listener gets the holder's current adapter position and the
                // first option detail, cast to SavedCardOption.
                if (showDeleteIcon) {
                    savedOptionsListener.onDeleteClicked(
                        adapterPosition,
                        savedCardsList[adapterPosition].optionDetail!![0] as SavedCardOption
                    )
                } else rlOtherOption.performClick()
            }
            // This listener is active only until the first bind, because onBindViewHolder sets its
            // own listener on the same view.
            rlOtherOption.setOnClickListener {
                viewModel.onQuickOptionSelected(savedCardsList[adapterPosition])
            }

        }
    }


    /**
     * Implemented by the host to remove a card; it receives the adapter index and the saved card
     * option to delete.
     */
    interface SavedOptionsListener {
        fun onDeleteClicked(deleteIndex: Int, savedCardOption: SavedCardOption)
    }
}
