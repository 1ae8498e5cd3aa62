/*
 * Holds a chosen payment option, a list of options and a flow state, and carries them across an
 * Android Parcel. writeToParcel writes the three fields in a fixed order, and the Parcel
 * constructor (reached through CREATOR) reads them back in that same order, so the two must change
 * together.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class PaymentModel(
    var paymentOption: PaymentOption? = null,
    var paymentOptionList: ArrayList<PaymentOption>? = null,
    var paymentFlowState: PaymentFlowState? = null,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PaymentModel::class.java.classLoader),
        if (parcel.readInt() == 0) {
            null
        } else {
            arrayListOf<PaymentOption>().apply {
                val paymentOptionCount = parcel.readInt()
                repeat(paymentOptionCount) {
                    add(parcel.readParcelable<PaymentOption>(PaymentModel::class.java.classLoader)!!)
                }
            }
        },
        parcel.readParcelable(PaymentModel::class.java.classLoader),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(paymentOption, flags)

        // Mirrors the reader: a null list writes only 0; a present list writes 1, its size, then
        // each option.
        paymentOptionList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { paymentOption ->
                parcel.writeParcelable(paymentOption, flags)
            }
        } ?: parcel.writeInt(0)

        parcel.writeParcelable(paymentFlowState, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentModel> = object : Parcelable.Creator<PaymentModel> {
            override fun createFromParcel(parcel: Parcel): PaymentModel =
                PaymentModel(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PaymentModel>(size)
        }
    }
}
