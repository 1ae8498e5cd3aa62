/*
 * Feeds a list of recommended payment modes to a RecyclerView using two row layouts.
 * getItemViewType picks the verified layout only for a BNPL mode whose first option detail is
 * marked eligible. onCreateViewHolder inflates the matching holder, and onBindViewHolder passes
 * the adapter's click listener to the holder and binds the mode at that position. The list is held
 * by reference and is not modified here, so its current size is the item count.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.BnplOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.viewmodel.PaymentViewModel

class RecommendedOptionAdapter(
    val context: Context?,
    val viewModel: PaymentViewModel,
    private var quickOptionList: ArrayList<PaymentMode>,
) : RecyclerView.Adapter<RecommendationRecyclerViewHolder>() {

    /**
     * These values tell the two view types apart. onCreateViewHolder treats every value other than
     * TYPE_MOBILE_ELIGIBLE as not verified.
     */
    companion object {
        private const val TYPE_MOBILE_ELIGIBLE = 1
        private const val TYPE_MOBILE_NOT_ELIGIBLE = 2
    }

    /**
     * Taken from the payment params at construction, and null when apiLayer or the params are
     * absent.
     */
    var phone: String? = null
    var onItemClickListener: ((View, PaymentMode, Int) -> Unit)? = null

    init {
        phone = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
    }

    override fun getItemCount(): Int = quickOptionList.size
    /**
     * For example, a BNPL mode whose first detail has isEligible true gives 1, a BNPL mode with a
     * null or empty detail list gives 2, and a wallet mode gives 2. For BNPL, the first detail
     * must be a BnplOption, or the cast throws.
     */
    override fun getItemViewType(position: Int): Int {
        val paymentMode = quickOptionList[position]
        return when (paymentMode.type) {
            PaymentType.BNPL -> {
                if (paymentMode.optionDetail?.isNotEmpty() == true) {
                    val eligibility= paymentMode.optionDetail?.get(0) as BnplOption
                    if (eligibility.isEligible)
                        TYPE_MOBILE_ELIGIBLE
                    else
                        TYPE_MOBILE_NOT_ELIGIBLE
                } else
                    TYPE_MOBILE_NOT_ELIGIBLE
            }

            else -> {
                TYPE_MOBILE_NOT_ELIGIBLE
            }
        }
    }


    /**
     * The listener is reassigned on every bind so that recycled holders carry the adapter's
     * current listener. The type checks dispatch to each subclass's own bind.
     */
    override fun onBindViewHolder(holder: RecommendationRecyclerViewHolder, position: Int) {
        val paymentMode = quickOptionList[position]
        holder.onItemClickListener = onItemClickListener
        if (holder is RecommendationRecyclerViewHolder.NonVerifiedPaymentOptionViewHolder) {
            holder.bind(paymentMode)
        } else if (holder is RecommendationRecyclerViewHolder.VerifiedPaymentOptionViewHolder) {
            holder.bind(paymentMode)
        }
    }

    /**
     * Inflating with attachToRoot false leaves attaching the row to the RecyclerView, as it
     * requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationRecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_MOBILE_ELIGIBLE -> RecommendationRecyclerViewHolder.VerifiedPaymentOptionViewHolder(
                inflater.inflate(
                    R.layout.payu_recommended_option_isverified,
                    parent,
                    false
                )
            )

            else -> RecommendationRecyclerViewHolder.NonVerifiedPaymentOptionViewHolder(
                inflater.inflate(
                    R.layout.payu_recommended_not_verified,
                    parent,
                    false
                )
            )
        }
    }
}
