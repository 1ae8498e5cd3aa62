/*
 * Carries a title, payment code and optional option name, and round-trips them through a Parcel as
 * three strings in declaration order; the reading constructor requires the first two to be
 * non-null, matching their types.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class PaymentOptionOfferinfo(val title: String, val paymentCode: String, val paymentOptionName: String?) :
    Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(paymentCode)
        parcel.writeString(paymentOptionName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentOptionOfferinfo> = object : Parcelable.Creator<PaymentOptionOfferinfo> {
            override fun createFromParcel(parcel: Parcel): PaymentOptionOfferinfo {
                return PaymentOptionOfferinfo(parcel)
            }

            override fun newArray(size: Int): Array<PaymentOptionOfferinfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
