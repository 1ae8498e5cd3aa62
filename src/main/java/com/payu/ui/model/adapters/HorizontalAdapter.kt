/*
 * Lists VPA handle strings as chips, one row per string, and sends the text of any chip that
 * becomes checked to PaymentInputViewModel.setVpaHandle.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.payu.ui.R
import com.payu.ui.viewmodel.PaymentInputViewModel

class HorizontalAdapter(private val items: ArrayList<String>,
private val viewModel: PaymentInputViewModel): RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder>() {

    inner class HorizontalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chipItemPayHandles: Chip = itemView.findViewById(R.id.chip_list_item)
        val chipGroupPayHandlesCollection: ChipGroup = itemView.findViewById(R.id.chipGroup)

        init {
            // The listener is attached once per holder, not per bind, so after a rebind it reads
            // the chip's current text.
            chipGroupPayHandlesCollection.setOnCheckedChangeListener { group, checkedId ->
                // Unchecking the checked chip leaves no chip checked and the VPA as it is.
                val chip: Chip? = group.findViewById(checkedId)
                chip?.let { viewModel.setVpaHandle(it.text.toString()) }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HorizontalViewHolder, position: Int) {
        // Only the text is rebound; a reused holder keeps whatever checked state its chip already
        // had.
        holder.chipItemPayHandles.text = items[position]

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.horizontal_item_layout, parent, false)
        return HorizontalViewHolder(view)
    }
}
