package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Lists the closed-loop wallets among the quick options. The balance and the proceed button show
 * once the balance has been fetched (fetchedStatus 1).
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
        val option = quickOptionList[position].optionDetail?.get(0) as? SodexoCardOption
        holder.tvWalletName.text = quickOptionList[position].name
        val fetched = option?.fetchedStatus == 1
        holder.tvWalletBalance.text = if (fetched) option?.balance else quickOptionList[position].l1OptionSubText
        holder.btnClosedLoopWalletProceedToPay.visibility = if (fetched) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = quickOptionList.size
}
