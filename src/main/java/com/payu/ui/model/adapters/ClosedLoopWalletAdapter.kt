/*
 * Binds one row per quick-option payment mode and reads the mode's first option detail as a
 * SodexoCardOption. The view holder gets the same context, view model and list for its own
 * handling. Rows come straight from the list as passed, so the adapter must be notified whenever
 * the list changes.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Lists the closed-loop wallets among the quick options. The balance and the proceed button show
 * once the balance has been fetched (fetchedStatus 1), the low-balance text in place of the button
 * when it is below the amount.
 */
class ClosedLoopWalletAdapter(
    val context: Context?,
    val viewModel: PaymentViewModel,
    private val quickOptionList: ArrayList<PaymentMode>
) : RecyclerView.Adapter<ClosedLoopWalletViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ClosedLoopWalletViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.payu_closed_loop_wallet_item, parent, false),
        context, viewModel, quickOptionList
    )

    override fun onBindViewHolder(holder: ClosedLoopWalletViewHolder, position: Int) {
        // A null detail list, or a first detail of another type, leaves the option null. The row
        // then shows the mode's sub-text and hides both the warning and the button.
        val option = quickOptionList[position].optionDetail?.get(0) as? SodexoCardOption
        holder.tvWalletName.text = quickOptionList[position].name
        val fetched = option?.fetchedStatus == 1
        holder.tvWalletBalance.text = if (fetched) option?.balance else quickOptionList[position].l1OptionSubText
        // As a meal card's row does, a balance below the amount shows the low-balance text and no Proceed.
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
        // Example: an amount of 500 and a balance of "350" show the warning and hide Proceed. A
        // balance that does not parse counts as 0, and with no amount the threshold is 0.
        val low = fetched && (option?.balance?.toDoubleOrNull() ?: 0.0) < amount
        holder.tvLowBalance.visibility = if (low) View.VISIBLE else View.GONE
        holder.btnClosedLoopWalletProceedToPay.visibility = if (fetched && !low) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = quickOptionList.size
}
