/*
 * Shows EMI tenures as a single-choice list and pushes the chosen tenure into the shared
 * PaymentCardViewModel. Each row is bound from an EMIOption, and its total comes from the order
 * amount in SdkUiInitializer.apiLayer. A row click moves selectedPosition and writes the tenure,
 * its charges, the row texts, an interest hint, the bank code and an offer message into the view
 * model.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.PaymentCardViewModel

class EmiTenuresAdapter(
    val context: Context?,
    var emiTenureList: ArrayList<PaymentOption>,
    val emiViewModel: PaymentCardViewModel?,
) :
    RecyclerView.Adapter<EmiTenuresAdapter.ViewHolder>() {
    /**
     * Index of the chosen row, or NO_POSITION before any click; onBindViewHolder uses it to pick
     * the filled or empty circle.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    /**
     * selectedPosition is not reset, so after a swap the row at the old index is still drawn as
     * selected if it exists.
     */
    fun setList(emiTenureList: ArrayList<PaymentOption>) {
        this.emiTenureList = emiTenureList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPayEmiAmount: TextView = itemView.findViewById(R.id.tvPayEmiAmount)
        val ivEmiCircle: ImageView = itemView.findViewById(R.id.ivEmiCircle)
        val tvInterestCharged: TextView = itemView.findViewById(R.id.tvInterestCharged)
        val tvTotalAmount: TextView = itemView.findViewById(R.id.tvTotalAmount)

        init {
            itemView.setOnClickListener {
                // The tenure chosen before, if any, is bound again to show its circle unselected.
                if (selectedPosition != RecyclerView.NO_POSITION) notifyItemChanged(selectedPosition)
                // The new row's circle is set directly rather than by a rebind.
                selectedPosition = bindingAdapterPosition
                ivEmiCircle.setImageResource(R.drawable.payu_circle_selected)
                emiViewModel?.apply {
                    // Every list item must be an EMIOption, or this cast throws
                    // ClassCastException.
                    val emiTenure = emiTenureList[bindingAdapterPosition] as EMIOption
                    val payEmiText = tvPayEmiAmount.text.toString()
                    val totalText = tvTotalAmount.text.toString()
                    emiTenureSelected = true
                    additionalCharge.value = emiTenure.additionalCharge
                    gstAmount.value = emiTenure.gst
                    updateSubmitState()
                    emiOption = emiTenure
                    // The texts this row currently shows are copied into the expiry and CVV hint
                    // fields, so they hold whatever onBindViewHolder last wrote here.
                    expiryHint.value = payEmiText
                    cvvHint.value = totalText
                    panNumberFocusState.value = true
                    nameOnCardFocusState.value = true
                    emiOptionsReset.value = true
                    // Only an interestCharged of exactly 0.0 gives the no-interest text; otherwise
                    // the charge and the rate, such as 120.0 and 12.0, fill the string.
                    nameOnCardHint.value =
                        if (emiTenure.interestCharged == 0.0)
                            applicationContext.getString(R.string.no_interest_charged)
                        else
                            applicationContext.getString(R.string.applicable_interest_rupees,
                                emiTenure.interestCharged.toString(),
                                emiTenure.interestRate.toString())

                    // If otherParams is not a HashMap or has no bankCode, the result is null.
                    // emiBankCode and offerApplied then keep their earlier values.
                    val bankCode = Utils.getValueFromPaymentOption(
                        "bankCode",
                        emiTenure.otherParams as? HashMap<String, Any?>
                    ) as String?
                    bankCode?.let {
                        emiBankCode.value = it
                        offerApplied.value =
                            Utils.isOfferAvailable(bankCode, PaymentType.EMI)
                    }
                    // offerMessage changes only when an offer is selected and the tenure is valid;
                    // otherwise offerText gets the message left from before.
                    if (offerApplied.value == true && isEmiTenureValid() && offerSelected) {
                        offerMessage = applicationContext.getString(R.string.payu_offer_applied)
                    } else if (offerSelected && isEmiTenureValid()) {
                        offerMessage = applicationContext.getString(R.string.payu_offer_not_applied)
                    }
                    offerText.value = offerMessage
                    // paymentType must be non-null, or the !! throws after the view model fields
                    // have already been written.
                    AnalyticsUtils.logEmiTenureClicked(
                        applicationContext,
                        "EMI Tenure Selection",
                        emiTenure.paymentType!!
                    )
                }
            }
        }
    }

    /**
     * Returning the position gives each row its own view type, so holders are never reused between
     * different positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return emiTenureList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_emi_tenures_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (selectedPosition == position) {
            holder.ivEmiCircle.setImageResource(R.drawable.payu_circle_selected)
        } else holder.ivEmiCircle.setImageResource(R.drawable.payu_circle_unselected)

        val emiTenure = emiTenureList[position] as EMIOption
        // This branch tests interestRate, while the click handler tests interestCharged.
        if (emiTenure.interestRate == 0.0) {
            holder.tvPayEmiAmount.text =
                context?.getString(
                    R.string.pay_emi_amount_without_interest,
                    Utils.formatAmount(emiTenure.emiValue.toString()),
                    emiTenure.months.toString()
                )
            holder.tvInterestCharged.text = context?.getString(R.string.no_interest_charged)
            // With no interest the total is the order amount alone, parsed to a Double and back,
            // so "5000" reaches formatAmount as "5000.0".
            holder.tvTotalAmount.text = context?.getString(
                R.string.pay_amount,
                Utils.formatAmount(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull().toString())
            )
        } else {
            holder.tvPayEmiAmount.text =
                context?.getString(
                    R.string.pay_emi_amount,
                    Utils.formatAmount(emiTenure.emiValue.toString()),
                    emiTenure.months.toString()
                )
            holder.tvInterestCharged.text = context?.getString(R.string.total_interest_charged,
                emiTenure.interestRate.toString())
            // The total adds interestCharged to the parsed amount, so 120.0 plus "5000" gives
            // "5120.0"; the !! requires the amount to be present and numeric.
            holder.tvTotalAmount.text = context?.getString(
                R.string.pay_amount,
                Utils.formatAmount((emiTenure.interestCharged.plus(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()!!)).toString())
            )
        }
    }
}
