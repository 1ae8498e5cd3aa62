/*
 * Binds one closed-loop wallet row to its entry in quickOptionList, looked up by
 * bindingAdapterPosition, so the list must line up with adapter positions. Tapping the row tells
 * the view model the option was selected and shows a fetching-details message in the balance
 * field. Tapping the proceed button sends the first option detail to the SDK API layer as a
 * payment. Both listeners first pass through MultipleClickHandler.isSafeOnClickListener.
 */
package com.payu.ui.model.adapters.viewholders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.PaymentViewModel

import java.util.ArrayList

class ClosedLoopWalletViewHolder(
    itemView: View,
    val context: Context?,
    val viewModel: PaymentViewModel,
    private val quickOptionList: ArrayList<PaymentMode>
) : RecyclerView.ViewHolder(itemView) {
    val tvWalletName: TextView = itemView.findViewById(R.id.tvWalletName)
    val tvWalletBalance: TextView = itemView.findViewById(R.id.tvWalletBalance)
    val tvLowBalance: TextView = itemView.findViewById(R.id.tvLowBalance)
    val tvErrorButton: TextView = itemView.findViewById(R.id.tvErrorButton)
    val btnClosedLoopWalletProceedToPay: Button = itemView.findViewById(R.id.btnClosedLoopWalletProceedToPay)
    var ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
    var llQuickOptions: LinearLayout = itemView.findViewById(R.id.llQuickOptions)

    init {
        // Any fetchedStatus other than 1 shows the fetching text. The first optionDetail entry is
        // cast to SodexoCardOption, so each row is expected to hold one there.
        llQuickOptions.setOnClickListener {
            if (MultipleClickHandler.isSafeOnClickListener()) {
                val selectedPaymentMode = quickOptionList[bindingAdapterPosition]
                val paymentOption = selectedPaymentMode.optionDetail?.get(0) as SodexoCardOption
                if (paymentOption.fetchedStatus != 1) {
                    showFetchingTextForClw(paymentOption.fetchedStatus, tvWalletBalance, bindingAdapterPosition)
                }
            }
        }
        // Skips payment when optionDetail is null; otherwise its first entry is the option that
        // gets paid.
        btnClosedLoopWalletProceedToPay.setOnClickListener {
            if (MultipleClickHandler.isSafeOnClickListener()) {
                val paymentOption = quickOptionList[bindingAdapterPosition].optionDetail?.get(0)
                if (paymentOption != null)
                    makePayment(paymentOption)
            }
        }
    }

    /**
     * Tells the view model this quick option was selected, then greys the passed view and sets the
     * fetching-details string. Needs a non-null context.
     */
    private fun showFetchingTextForClw(
        status: Int,
        tvPaymentOptionDetail: TextView,
        adapterPosition: Int
    ) {
        if (status != 1) {
            viewModel.onQuickOptionSelected(quickOptionList[adapterPosition])
            tvPaymentOptionDetail.setTextColor(ContextCompat.getColor(context!!, R.color.payu_color_7b7b7b))
            tvPaymentOptionDetail.text = context?.getString(R.string.payu_fetching_details)
        }
    }

    /**
     * Does nothing until SdkUiInitializer has an apiLayer. Otherwise it turns the option into a
     * payment model and updates the payment state, with a toolbar built from the option's
     * additionalCharge; building the toolbar needs a non-null context.
     */
    internal fun makePayment(paymentOption: PaymentOption) {
        val apiLayer = SdkUiInitializer.apiLayer
        if (apiLayer != null) {
            val paymentModel = Utils.getPaymentModel(paymentOption, null)
            apiLayer.updatePaymentState(
                paymentModel,
                ViewUtils.getToolbar(context!!, paymentOption.additionalCharge))
        }
    }
}
