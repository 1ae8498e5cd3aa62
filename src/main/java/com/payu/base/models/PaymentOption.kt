/*
 * Describes one payment choice, possibly with nested sub-options in optionList, and serializes it
 * through an Android Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The nullable numbers, the enum and the nested list are each preceded
 * by an int flag, 1 for present and 0 for null. Nested options are written and read recursively as
 * Parcelables. otherParams and cardBinInfo sit outside the primary constructor and are set only by
 * the secondary constructor; writeToParcel does not write them, so an object rebuilt from a Parcel
 * has both null.
 */
package com.payu.base.models

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

open class PaymentOption(
    var bankName: String = "", var isBankDown: Boolean = false,
    var drawable: Bitmap? = null,
    var subText: String = "",
    var offerKey: String? = null,
    var paymentType: PaymentType? = null,
    open var additionalCharge: Double? = null,
    open var gst: Double? = null,
    var optionList: ArrayList<PaymentOption>? = null,
    var verificationModeList: ArrayList<String>? = null,
    var priority: Int = -1,
    var phoneNumber: String = "",
    var bankCode: String? = null,
    var imageURL: String? = null,
    var imageUpdatedOn: Long? = null,
    var category: String? = null,
) : Parcelable {
    var otherParams: Any? = null
    var cardBinInfo: CardBinInfo? = null
    /**
     * Reads in writeToParcel's order; the !! on bankName, subText and phoneNumber relies on those
     * non-null properties having been written as non-null strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readParcelable(PaymentOption::class.java.classLoader),
        parcel
            .readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else PaymentType.valueOf(parcel.readString()!!),
        if (parcel.readInt()
            == 0
        ) {
            null
        } else {
            parcel.readDouble()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readDouble()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            arrayListOf<PaymentOption>().apply {
                val optionCount = parcel.readInt()
                repeat(optionCount) {
                    add(parcel.readParcelable<PaymentOption>(PaymentOption::class.java.classLoader)!!)
                }
            }
        },
        parcel.createStringArrayList()
        , parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readLong()
        },
        parcel.readString()
    )

    /**
     * Passes every shared argument to the primary constructor, then sets the two properties the
     * primary form lacks.
     */
    constructor(
        bankName: String = "",
        isBankDown: Boolean = false,
        drawable: Bitmap? = null,
        subText: String = "",
        offerKey: String? = null,
        paymentType: PaymentType? = null,
        additionalCharge: Double? = null,
        gst: Double? = null,
        optionList: ArrayList<PaymentOption>? = null,
        verificationModeList: ArrayList<String>? = null,
        priority: Int = -1,
        phoneNumber: String = "",
        cardBinInfo: CardBinInfo,
        otherParams: Any?,
        bankCode: String? = null,
        imageURL: String? = null,
        imageUpdatedOn: Long? = null,
        category: String? = null,
    ) : this(
        bankName,
        isBankDown,
        drawable,
        subText,
        offerKey,
        paymentType,
        additionalCharge,
        gst,
        optionList,
        verificationModeList,
        priority,
        phoneNumber,
        bankCode,
        imageURL,
        imageUpdatedOn,
        category,
    ) {
        this.otherParams = otherParams
        this.cardBinInfo = cardBinInfo
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankName)
        parcel.writeInt(if (isBankDown) 1 else 0)
        parcel.writeParcelable(drawable, flags)
        parcel.writeString(subText)
        parcel.writeString(offerKey)

        // Writes the constant's name rather than its ordinal, so reading depends on the
        // PaymentType names, not their order.
        paymentType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)

        additionalCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)

        gst?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)

        optionList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { paymentOption ->
                parcel.writeParcelable(paymentOption, flags)
            }
        } ?: parcel.writeInt(0)

        parcel.writeStringList(verificationModeList)
        parcel.writeInt(priority)
        parcel.writeString(phoneNumber)
        parcel.writeString(bankCode)
        parcel.writeString(imageURL)

        // imageUpdatedOn uses the same flag-then-value pattern as the doubles, read back just
        // before category.
        imageUpdatedOn?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentOption> {
            override fun createFromParcel(parcel: Parcel) =
                PaymentOption(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PaymentOption>(size)
        }
    }
}
