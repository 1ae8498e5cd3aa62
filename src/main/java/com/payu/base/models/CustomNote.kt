/*
 * Holds a note text and an optional list of payment types, and writes them to an Android Parcel
 * and reads them back by hand. writeToParcel and the Parcel constructor must keep the same order:
 * the string first, then the list block.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class CustomNote(
    var custom_note: String,
    var custom_note_category: ArrayList<PaymentType>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.run {
            // A leading int marks the list. 0 means null; any other value means a size follows,
            // then that many enum names.
            when {
                readInt() == 0 -> null
                else -> {
                    val size = readInt()
                    ArrayList<PaymentType>(size).apply {
                        repeat(size) {
                            // valueOf throws if a name matches no PaymentType constant, so the
                            // writer and the reader need the same enum.
                            add(PaymentType.valueOf(readString()!!))
                        }
                    }
                }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(custom_note)
        parcel.run {
            // A two-item list is written as 1, 2, then two names. A null list writes only 0.
            when (custom_note_category) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(custom_note_category?.size ?: 0)
                    custom_note_category?.forEach { option ->
                        writeString(option.name)
                    }
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomNote> {
        override fun createFromParcel(parcel: Parcel): CustomNote {
            return CustomNote(parcel)
        }

        override fun newArray(size: Int): Array<CustomNote?> {
            return arrayOfNulls(size)
        }
    }
}
