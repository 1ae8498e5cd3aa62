package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

/** Information associated with the ads shown in PaymentOptionList
 * @property imageUrl - ImageUrl of the ad
 * @property requestId - RequestId of the ad
 * @property source - Source of the ad */
data class AdsInformation(
    val imageUrl : String?,
    val requestId : String?,
    val source : String?
) : Parcelable {

    /**
     * Fields are written in constructor order and createFromParcel reads them back in that same
     * order, so reordering either side silently swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(requestId)
        parcel.writeString(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsInformation> {
        override fun createFromParcel(parcel: Parcel): AdsInformation {
            // readString may return null, which the nullable properties accept.
            return AdsInformation(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AdsInformation?> {
            return arrayOfNulls(size)
        }
    }
}
