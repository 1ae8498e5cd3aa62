/*
 * Serialises an offer key, offer type, discount, discounted amount and discount type to and from a
 * Parcel. writeToParcel and Creator.createFromParcel handle the five fields in the same order.
 * ValidateOfferInfo embeds this object by calling writeToParcel and CREATOR.createFromParcel
 * directly, so its values sit inline in that parcel.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class ValidateofferDiscount(val offerKey : String?,
                                 val offerType : String?,
                                 val discount : Double?,
                                 val discountedAmount: Double?,
                                 val discountType : String?): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerKey)
        parcel.writeString(offerType)
        // Nullable values are preceded by a 0/1 presence flag
        if (discount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(discount)
        }
        if (discountedAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(discountedAmount)
        }
        parcel.writeString(discountType)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ValidateofferDiscount> {
        override fun createFromParcel(parcel: Parcel): ValidateofferDiscount {
            // For discount 10.0 and discountedAmount null, the reads are flag 1, double 10.0, flag
            // 0, and then the discountType string. Skipping or adding one read would misread every
            // value after it.
            return ValidateofferDiscount(parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString())
        }

        /**
         * Returns an empty array of the requested size, as the Parcelable.Creator contract expects
         * for typed-array unparceling.
         */
        override fun newArray(size: Int): Array<ValidateofferDiscount?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ValidateofferDiscount> = Creator()
    }
}
