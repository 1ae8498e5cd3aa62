/*
 * Shows each OrderDetails entry as a key and value pair of text views, one row per list entry, in
 * list order.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.OrderDetails
import com.payu.ui.R

import java.util.ArrayList

/**
 * Adapter class to populate list of Order Details
 * @param orderDetailsList
 */
class OrderDetailsListAdapter(var orderDetailsList: ArrayList<OrderDetails>) :
    RecyclerView.Adapter<OrderDetailsListAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return orderDetailsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvOrderKey.text = orderDetailsList[position].key
        holder.tvOrderValue.text = orderDetailsList[position].value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout_order_detail, parent, false)
        return ViewHolder(view)
    }

    /**
     * The position serves as the item id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position; onCreateViewHolder ignores viewType and inflates the same layout for every row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Finds the key and value text views once per holder, for onBindViewHolder to fill.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOrderKey: TextView = itemView.findViewById(R.id.tvOrderKey)
        val tvOrderValue: TextView = itemView.findViewById(R.id.tvOrderValue)
    }
}
