/*
 * Flattens an offer's text fields, validity-window strings, three optional amount limits, a status
 * and two required flags into a Parcel, and rebuilds them. writeToParcel and
 * Creator.createFromParcel walk the sixteen constructor parameters in the same sequence: ten
 * strings, three flagged doubles, one string and two ints. Any mismatch between the two sides
 * misaligns every field after it. ValidateOfferInfo writes and reads this object inline within its
 * own parcel, so this layout is also part of that enclosing one.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class ValidateofferDetail(val offerKey : String?,
                               val offerType : String?,
                               val title : String?,
                               val description : String?,
                               val validFrom : String?,
                               val validTo : String?,
                               val tnc : String?,
                               val tncLink : String?,
                               val discountType : String?,
                               val offerPercentage : String?,
                               val maxDiscountPerTxn : Double?,
                               val minTxnAmount : Double?,
                               val maxTxnAmount : Double?,
                               val status : String?,
                               val isNce : Boolean,
                               val disallowTransactionInvalidOffer : Boolean) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings need no presence flag because Parcel.writeString records null itself and
        // readString returns it as null.
        parcel.writeString(offerKey)
        parcel.writeString(offerType)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(validFrom)
        parcel.writeString(validTo)
        parcel.writeString(tnc)
        parcel.writeString(tncLink)
        parcel.writeString(discountType)
        parcel.writeString(offerPercentage)
        // Nullable values are preceded by a 0/1 presence flag
        if (maxDiscountPerTxn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(maxDiscountPerTxn)
        }
        if (minTxnAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(minTxnAmount)
        }
        if (maxTxnAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(maxTxnAmount)
        }
        parcel.writeString(status)
        // The two Booleans are non-null, so each is a single int with no flag, 1 for true and 0
        // for false. On read, any nonzero int counts as true.
        parcel.writeInt(if (isNce) 1 else 0)
        parcel.writeInt(if (disallowTransactionInvalidOffer) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ValidateofferDetail> {
        override fun createFromParcel(parcel: Parcel): ValidateofferDetail {
            // The reader must consume exactly what writeToParcel produced. For example, with
            // maxDiscountPerTxn null and minTxnAmount 50.0, the parcel holds 0, then 1 followed by
            // 50.0, and the first readDouble is skipped. The reversed test for maxTxnAmount,
            // checking != 0 first, behaves the same as the == 0 form above it.
            return ValidateofferDetail(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ValidateofferDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so the framework, and ValidateOfferInfo's reader, can reach it
         * directly.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ValidateofferDetail> = Creator()
    }
}
