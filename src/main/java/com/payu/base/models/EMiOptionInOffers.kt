/*
 * Groups offer entries under a bank code and EMI type and writes them to a Parcel by hand. The
 * constructor reads exactly what writeToParcel writes: two strings, a count, then each
 * PaymentOptionOfferinfo through its own CREATOR.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class EMiOptionInOffers(
    val bankCode: String,
    val emiType: String,
    val paymentOptionOfferinfoArrayList: ArrayList<PaymentOptionOfferinfo>
) : Parcelable {
    /**
     * Both strings are forced non-null, so a null in either slot makes this constructor throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<PaymentOptionOfferinfo>().apply {
            parcel.apply {
                // The count comes first; an empty list is written as 0 and reads back as an empty
                // list.
                readInt().also { size ->
                    repeat(size) {
                        add(PaymentOptionOfferinfo.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(bankCode)
            writeString(emiType)

            // Two offers write 2, then each offer's fields in list order, matching the read loop.
            paymentOptionOfferinfoArrayList.size.also {
                writeInt(it)
                paymentOptionOfferinfoArrayList.forEach { offer ->
                    offer.writeToParcel(parcel, flags)
                }
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EMiOptionInOffers> {
        override fun createFromParcel(parcel: Parcel): EMiOptionInOffers {
            return EMiOptionInOffers(parcel)
        }

        override fun newArray(size: Int): Array<EMiOptionInOffers?> {
            return arrayOfNulls(size)
        }
    }
}
