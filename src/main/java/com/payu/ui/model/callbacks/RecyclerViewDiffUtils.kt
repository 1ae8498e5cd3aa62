/*
 * Lets DiffUtil match an old list of payment options to a new one. Two options count as the same
 * item, and as unchanged, whenever their bankName values are equal. Only the default change
 * payload is returned.
 */
package com.payu.ui.model.callbacks

import androidx.recyclerview.widget.DiffUtil

import com.payu.base.models.PaymentOption

import java.util.ArrayList

class RecyclerViewDiffUtils(
    private val oldList: ArrayList<PaymentOption>,
    private val newList: List<PaymentOption>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Two distinct options sharing one bankName are matched as a single item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].bankName == newList[newItemPosition].bankName
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].bankName == newList[newItemPosition].bankName
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
