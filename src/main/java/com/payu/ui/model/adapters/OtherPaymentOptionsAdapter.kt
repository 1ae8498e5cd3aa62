/*
 * Shows a list of payment modes as tappable rows and passes a tapped row's mode to the payment
 * view model. onCreateViewHolder inflates a row, and its ViewHolder caches the row's views and
 * installs a debounced click handler. onBindViewHolder fills the row from otherOptionList at the
 * given position. It first resets the row to an enabled state, then picks an icon by payment type.
 * UPI rows marked down, and L1 option rows whose first detail is bank-down, are greyed out and
 * disabled by two helper methods. Rows read otherOptionList directly by index, so the list must
 * agree with the size getItemCount reports.
 */
package com.payu.ui.model.adapters

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.PaymentViewModel

class OtherPaymentOptionsAdapter(
    val viewModel: PaymentViewModel,
    var otherOptionList: ArrayList<PaymentMode>
) :
    RecyclerView.Adapter<OtherPaymentOptionsAdapter.ViewHolder>() {

    /**
     * Inner so its click handler can reach the adapter's viewModel and otherOptionList.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
        val ivRightArrow: ImageView = itemView.findViewById(R.id.ivRightArrow)
        val tvPaymentOptionName: TextView = itemView.findViewById(R.id.tvPaymentOptionName)
        val tvOfferText: TextView = itemView.findViewById(R.id.tvOfferText)
        val tvPaymentOptionDetails: TextView = itemView.findViewById(R.id.tvPaymentOptionDetails)
        val tvBankDown: TextView = itemView.findViewById(R.id.tvBankDown)
        val clOtherOption: ConstraintLayout = itemView.findViewById(R.id.clOtherOption)

        init {
            clOtherOption.setOnClickListener {
                // Ignore repeated clicks within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                    return@setOnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                // adapterPosition is the holder's current position in the adapter, so the mode
                // sent is the one the row shows at the time of the tap, even after earlier rows
                // have moved.
                viewModel.onMoreOptionSelected(otherOptionList[adapterPosition])
            }
        }

        /**
         * Kept per holder, so the one-second window applies to each row view on its own, not
         * across the list. Starting at 0 lets the first tap through once the device has been up
         * for more than a second.
         */
        private var mLastClickTime: Long = 0

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.other_option_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvPaymentOptionName.text = otherOptionList[position].name
        holder.tvPaymentOptionDetails.text = otherOptionList[position].l1OptionSubText
        if (otherOptionList[position].isOfferAvailable) {
            holder.tvOfferText.visibility = View.VISIBLE
        } else {
            holder.tvOfferText.visibility = View.GONE
        }
        // A holder bound before to a down or Sodexo row is enabled again and shows its details.
        holder.tvBankDown.visibility = View.GONE
        holder.tvPaymentOptionDetails.visibility = View.VISIBLE
        holder.clOtherOption.isEnabled = true
        ViewUtils.enableView(holder.ivPaymentOptionIcon)
        ViewUtils.enableView(holder.tvPaymentOptionName)
        ViewUtils.enableView(holder.ivRightArrow)
        when (otherOptionList[position].type) {

            PaymentType.CARD -> {
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_credit_debit_cards)
            }
            PaymentType.UPI -> {
                // A down UPI row shows its l1OptionSubText in the bank-down label instead of the
                // details line and cannot be tapped. The UPI icon is still set afterwards.
                if (otherOptionList[position].isPaymentModeDown) {
                    showPaymentModeDownView(otherOptionList[position], holder)
                }
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_upi)
            }
            PaymentType.WALLET -> {
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_wallet)
            }
            PaymentType.NB -> {
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_netbanking)
            }
            PaymentType.EMI -> {
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_emi)
            }
            PaymentType.BNPL -> {
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_bnpl)
            }
            PaymentType.L1_OPTION -> {
                // L1_OPTION modes must carry at least one option detail. A null list fails the !!
                // check and an empty one fails index 0. Only this first entry decides the icon,
                // whether the details line is hidden and the bank-down state.
                val option = otherOptionList[position].optionDetail!![0]
                if (option.bankName == "Sodexo") {
                    holder.tvPaymentOptionDetails.visibility = View.GONE
                }
                // The icon comes asynchronously through apiLayer, with a default drawable chosen
                // by the option's payment type. When apiLayer is null, the safe call skips the
                // request and no icon is set here.
                SdkUiInitializer.apiLayer
                    ?.getImageForPaymentOption(
                        ImageParam(
                            option, false,
                            Utils.getDefaultDrawable(option.paymentType)
                        ), object :
                            OnFetchImageListener {
                            override fun onImageGenerated(result: ImageDetails) {
                                ImageViewUtils.setImage(holder.ivPaymentOptionIcon, result)
                            }
                        })
                // Runs after the image request, so a bank-down row still asks for its icon and
                // only then gets greyed out.
                if (otherOptionList[position].optionDetail!![0].isBankDown) {
                    showBankDownView(holder)
                }

            }
            PaymentType.NEFTRTGS -> {
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_neft_rtgs)
            }
            else -> {
                // Any other payment type falls back to the card icon.
                holder.ivPaymentOptionIcon.setImageResource(R.drawable.payu_credit_debit_cards)
            }
        }

    }

    /**
     * Unlike showPaymentModeDownView, this leaves the text of tvBankDown unchanged and only
     * toggles visibility and enabled state.
     */
    private fun showBankDownView(holder: ViewHolder) {
        holder.tvBankDown.visibility = View.VISIBLE
        holder.tvOfferText.visibility = View.GONE
        holder.tvPaymentOptionDetails.visibility = View.GONE
        holder.clOtherOption.isEnabled = false
        ViewUtils.disableView(holder.ivPaymentOptionIcon)
        ViewUtils.disableView(holder.tvPaymentOptionName)
        ViewUtils.disableView(holder.ivRightArrow)
    }

    private fun showPaymentModeDownView(paymentMode: PaymentMode, holder: ViewHolder) {
        // The sub-text that a working row shows in tvPaymentOptionDetails is moved into the
        // bank-down label, since the details line is hidden below.
        holder.tvBankDown.text = paymentMode.l1OptionSubText
        holder.tvBankDown.visibility = View.VISIBLE
        holder.tvOfferText.visibility = View.GONE
        holder.tvPaymentOptionDetails.visibility = View.GONE
        holder.clOtherOption.isEnabled = false
        ViewUtils.disableView(holder.ivPaymentOptionIcon)
        ViewUtils.disableView(holder.tvPaymentOptionName)
        ViewUtils.disableView(holder.ivRightArrow)
    }

    /**
     * Size of otherOptionList as it is now, so replacing or changing that list needs a matching
     * notify call for the rows to stay in step.
     */
    override fun getItemCount(): Int {
        return otherOptionList.size
    }

}
