package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Ads payUIDDetails Model containing requestID, payUID, source
 * @property requestID - requestId which needs to be updated with payUID
 * @property payuId - payUID of the transaction
 * @property source - source of the transaction
 */
data class AdsPayuIdDetailsModel(
    var requestID: String,
    var payuId: String,
    var source: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestID)
        parcel.writeString(payuId)
        parcel.writeString(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdsPayuIdDetailsModel> {
        override fun createFromParcel(parcel: Parcel): AdsPayuIdDetailsModel {
            // Reads must follow the write order. Each !! throws if the parcel holds a null string,
            // since these properties are non-null.
            return AdsPayuIdDetailsModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AdsPayuIdDetailsModel?> {
            return arrayOfNulls(size)
        }
    }
}
