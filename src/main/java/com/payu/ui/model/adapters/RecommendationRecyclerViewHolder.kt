/*
 * Binds one recommended payment mode to a row view in one of two variants that the adapter
 * chooses: a verified row showing a phone number or subtext, and a non-verified row with an icon
 * that depends on the payment type. The base class looks up the icon and title views that both
 * layouts share. It loads a payment option image asynchronously through the SDK's api layer and
 * sets it on the ImageView when the callback fires. Each variant's bind fills the texts and wires
 * a row click to onItemClickListener, which is read only when the row is clicked.
 */
package com.payu.ui.model.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

open class RecommendationRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The adapter sets this on every bind. It receives the clicked view, the mode and the holder's
     * binding position, and while it is null clicks do nothing.
     */
    internal var onItemClickListener: ((View, PaymentMode, Int) -> Unit)? = null

    internal var unlockSavedOptionsIcon: ImageView = itemView.findViewById(R.id.path5470)
    internal var tvUnlockSavedOptionsTitle: TextView = itemView.findViewById(R.id.pay_using_s)
    /**
     * This is captured once when the holder is created. If apiLayer or its params are null it
     * stays null, and a BNPL row then shows no phone unless a stored token supplies one.
     */
    internal var phoneNo: String? = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone



    /**
     * Builds the image request from the mode's first option detail, the card-scheme flag and a
     * default drawable for the mode's type, then hands it to the api layer. The result arrives
     * through the listener and is applied to the given view. If apiLayer is null, no request is
     * made and the view is left unchanged.
     */
    internal fun setPaymentOptionImage(
        view: ImageView,
        paymentMode: PaymentMode,
        isCardScheme: Boolean
    ) {

        // Falls back to an empty option when the mode carries no details
        var paymentOption: PaymentOption = PaymentOption()
        if ((paymentMode.optionDetail?.isNotEmpty() == true)) {
            paymentOption = paymentMode.optionDetail?.get(0)!!
        }

        val imageParam = ImageParam(
            paymentOption,
            isCardScheme,
            Utils.getDefaultDrawable(paymentMode.type)
        )
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, object :
            OnFetchImageListener {
            override fun onImageGenerated(result: ImageDetails) {
                ImageViewUtils.setImage(
                    view,
                    result
                )
            }
        })
    }


    internal class VerifiedPaymentOptionViewHolder(itemView: View) :
        RecommendationRecyclerViewHolder(itemView) {

        private var llVerified: RelativeLayout = itemView.findViewById(R.id.llVerified)
        private var phoneNoText: TextView = itemView.findViewById(R.id.phoneNo)

        fun bind(paymentMode: PaymentMode){

            setPaymentOptionImage(unlockSavedOptionsIcon, paymentMode, false)
            tvUnlockSavedOptionsTitle.text = paymentMode.name

            when (paymentMode.type) {
                PaymentType.BNPL -> {
                    // The second value of the stored token pair overrides phoneNo only when it is
                    // non-empty. Because phoneNo is a holder field, an override stays in place for
                    // later binds of this holder.
                    if (!Utils.getGlobalVaultStoredUserToken(itemView.context.applicationContext).second.isNullOrEmpty()) {
                        phoneNo = Utils.getGlobalVaultStoredUserToken(itemView.context.applicationContext).second
                    }

                    phoneNoText.text = phoneNo
                }

                else -> {
                    // Modes that are not BNPL show their subtext here instead of a phone number.
                    phoneNoText.text = paymentMode.l1OptionSubText
                }
            }

            // Only llVerified is clickable. bindingAdapterPosition is read at click time, so it
            // gives the row's current position rather than its position at bind.
            llVerified.setOnClickListener {
                onItemClickListener?.invoke(it, paymentMode, bindingAdapterPosition)
            }

        }

    }

    internal class NonVerifiedPaymentOptionViewHolder(itemView: View) :
        RecommendationRecyclerViewHolder(itemView) {

        private var rlUnlockSavedOptionsGlobalVault: LinearLayout =
            itemView.findViewById(R.id.rlUnlockSavedOptionsGlobalVault)

        private var tvUnlockSubTitle: TextView = itemView.findViewById(R.id.view_your_s)

        fun bind(paymentMode: PaymentMode){
            // Cards request the card-scheme image, while wallet, net banking and BNPL request the
            // plain option image. UPI uses a bundled drawable, and any other type gets a
            // background drawable instead of an image source.
            when (paymentMode.type) {
                PaymentType.WALLET, PaymentType.NB, PaymentType.BNPL -> {
                    setPaymentOptionImage(unlockSavedOptionsIcon, paymentMode, false)
                }

                PaymentType.UPI -> {
                    unlockSavedOptionsIcon.setImageResource(R.drawable.powered_by_upi)
                }

                PaymentType.CARD -> {
                    setPaymentOptionImage(unlockSavedOptionsIcon, paymentMode, true)
                }

                else -> {
                    unlockSavedOptionsIcon.background = ViewUtils.getDrawable(
                        itemView.context.applicationContext,
                        R.drawable.payu_unlock
                    )
                }
            }

            tvUnlockSavedOptionsTitle.text = paymentMode.name
            tvUnlockSubTitle.text = paymentMode.l1OptionSubText

            rlUnlockSavedOptionsGlobalVault.setOnClickListener {
                onItemClickListener?.invoke(it, paymentMode, bindingAdapterPosition)
            }
        }
    }
}
