/*
 * Carries an offer-validation record (merchant id, amount, payment code, validity flag, and an
 * optional discount and offer detail) through an Android Parcel. writeToParcel writes the fields
 * in constructor order. The discount and detail are nested by calling their own writeToParcel
 * after a presence flag. Creator.createFromParcel reads back in exactly that order and hands the
 * nested parts to ValidateofferDiscount.CREATOR and ValidateofferDetail.CREATOR. Both sides must
 * change together: adding or reordering a field on one side shifts every later read.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class ValidateOfferInfo(val mid : String?,
                             val amount : Double?,
                             val paymentCode : String?,
                             val isValid : Boolean?,
                             val validateofferDiscount : ValidateofferDiscount?,
                             val validateofferDetail: ValidateofferDetail?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mid)
        // Nullable values are preceded by a 0/1 presence flag
        if (amount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(amount)
        }
        parcel.writeString(paymentCode)
        if (isValid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A present Boolean takes two ints, the flag and then the value, so true is written as
            // 1,1, false as 1,0, and null as a lone 0.
            parcel.writeInt(if (isValid) 1 else 0)
        }
        if (validateofferDiscount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object goes inline into this same parcel without a class name, so the
            // reader must call ValidateofferDiscount.CREATOR directly rather than a generic
            // Parcelable read.
            validateofferDiscount.writeToParcel(parcel, flags)
        }
        if (validateofferDetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            validateofferDetail.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        // Zero tells the framework the contents hold no special objects such as file descriptors.
        return 0
    }

    class Creator : Parcelable.Creator<ValidateOfferInfo> {
        override fun createFromParcel(parcel: Parcel): ValidateOfferInfo {
            // Kotlin evaluates these arguments left to right, which keeps the reads aligned with
            // the write order. For amount, the flag int is read first, and the double only when
            // that flag is nonzero.
            return ValidateOfferInfo(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else ValidateofferDiscount.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) ValidateofferDetail.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<ValidateOfferInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ValidateOfferInfo> = Creator()
    }
}
