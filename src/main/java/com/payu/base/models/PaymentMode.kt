/*
 * Holds the display and availability fields of one payment option, but its Parcelable form keeps
 * only gst. writeToParcel writes that one value, and the CREATOR builds a default PaymentMode and
 * reads gst back into it.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

class PaymentMode() : Parcelable {
    var name: String = ""
    var isBankDown: Boolean = false
    var gst: Double? = null
    var type: PaymentType? = null
    var paymentId: String? = null
    var isPaymentModeDown: Boolean = false
    var isOfferAvailable: Boolean = false
    var optionDetail: ArrayList<PaymentOption>? = null
    var l1OptionSubText: String? = null
    var isGlobalVaultPaymentMode: Boolean = false

    constructor(paymentType: PaymentType) : this() {
        this.type = paymentType
    }

    constructor(paymentType: PaymentType, paymentId: String?) : this() {
        this.type = paymentType
        this.paymentId = paymentId
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags the value's type, so a null gst is written and read back as null.
        dest.writeValue(gst)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMode> = object : Parcelable.Creator<PaymentMode> {
            override fun newArray(size: Int): Array<PaymentMode?> {
                return arrayOfNulls<PaymentMode>(size)

            }

            override fun createFromParcel(source: Parcel): PaymentMode {
                // Every field except gst comes back at its declared default, such as an empty name
                // and a null type.
                val paymentMode: PaymentMode = PaymentMode()
                paymentMode.gst = source.readValue(Double::class.javaPrimitiveType!!.classLoader) as Double?
                return paymentMode
            }
        }
    }
}
