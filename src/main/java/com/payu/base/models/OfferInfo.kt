/*
 * Describes one offer and moves it across Android Parcels by hand. writeToParcel writes the fields
 * in a fixed order and puts a 1 or 0 presence flag before each nullable number, nested object and
 * list; each list also gets its size. The CREATOR's createFromParcel reads the values back in
 * exactly that order. Nested discount details, payment option entries and EMI options are written
 * by their own writeToParcel and read by their own creators. Any field that is added, removed or
 * reordered must therefore be changed in both methods together.
 */
package com.payu.base.models

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

data class OfferInfo(
    val type: String?, val offerKey: String?, val title: String?, val description: String?,
    val tnc: String?,
    val tncLink: String?, val minTxnAmount: Double?, val maxTxnAmount: Double?,
    val offerType: String?, val validFrom: String?,
    val validTo: String?, val isNoCostEmi: Boolean, val discountDetailsofOffers: DiscountDetailsofOffers?,
    val paymentOptionOfferinfolist: ArrayList<PaymentOptionOfferinfo>?,
    val banksListForCards: ArrayList<PaymentOptionOfferinfo>?,
    val networkListForCards: ArrayList<PaymentOptionOfferinfo>?,
    val eMiOptionInOffersList: ArrayList<EMiOptionInOffers>?
) : Parcelable {


    /**
     * Returns 0 to show that the parcel written by this object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(type)
            writeString(offerKey)
            writeString(title)
            writeString(description)
            writeString(tnc)
            writeString(tncLink)
            // Nullable amounts get a presence flag first: null writes only 0, while 12.5 writes 1
            // and then 12.5, which matches the readInt check in createFromParcel.
            if (minTxnAmount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(minTxnAmount)
            }
            if (maxTxnAmount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(maxTxnAmount)
            }
            writeString(offerType)
            writeString(validFrom)
            writeString(validTo)
            // The Boolean is stored as an int, and createFromParcel turns any nonzero value back
            // into true.
            writeInt(if (isNoCostEmi) 1 else 0)
            // The nested details are written inline through their own writeToParcel after a
            // presence flag, so their bytes sit between this flag and the first list.
            if (discountDetailsofOffers == null) {
                writeInt(0)
            } else {
                writeInt(1)
                discountDetailsofOffers.writeToParcel(out, flags)
            }

            //paymentOptionOfferinfolist
            if (paymentOptionOfferinfolist == null) {
                writeInt(0)
            } else {
                // Each non-null list writes flag 1, then its size, then each element, so two
                // entries give 1, 2, entry, entry; a null list writes only 0 and no size.
                writeInt(1)
                writeInt(paymentOptionOfferinfolist?.size ?: 0)
                paymentOptionOfferinfolist?.forEach { it.writeToParcel(this, flags) }
            }
            //banksListForCards
            if (banksListForCards == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(banksListForCards?.size ?: 0)
                banksListForCards?.forEach { it.writeToParcel(this, flags) }
            }
            //networkListForCards
            if (networkListForCards == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(networkListForCards?.size ?: 0)
                networkListForCards?.forEach { it.writeToParcel(this, flags) }
            }
            //eMiOptionInOffersList
            if (eMiOptionInOffersList == null) {
                writeInt(0)
            } else {
                // EMI options use the same flag, size and elements layout and come last, so the
                // reader stops after them.
                writeInt(1)
                writeInt(eMiOptionInOffersList?.size ?: 0)
                eMiOptionInOffersList?.forEach { it.writeToParcel(this, flags) }
            }
        }
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the creator for this class.
     */
    companion object CREATOR : Parcelable.Creator<OfferInfo> {

        override fun createFromParcel(parcel: Parcel): OfferInfo {
            return with(parcel){
                // Values are read by position in the order writeToParcel wrote them, and Kotlin
                // evaluates constructor arguments left to right, which keeps the reads in
                // sequence.
                OfferInfo(
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    if(readInt() == 0) null else readDouble(),
                    if(readInt() == 0) null else readDouble(),
                    readString(),
                    readString(),
                    readString(),
                    readInt() != 0,
                    if(readInt() == 0) null else parcelableCreator<DiscountDetailsofOffers>().createFromParcel(parcel),
                    if(readInt() == 0) null else readInt().let { count ->
                        ArrayList<PaymentOptionOfferinfo>(count).apply {
                            // The count read just before sizes the list, and exactly that many
                            // entries are decoded, so the next field starts at the right position.
                            repeat(count) { this.add(PaymentOptionOfferinfo.CREATOR.createFromParcel(parcel)) }
                        }
                    },
                    if(readInt() == 0) null else readInt().let { count ->
                        ArrayList<PaymentOptionOfferinfo>(count).apply {
                            repeat(count) { this.add(PaymentOptionOfferinfo.CREATOR.createFromParcel(parcel)) }
                        }
                    },
                    if(readInt() == 0) null else readInt().let { count ->
                        ArrayList<PaymentOptionOfferinfo>(count).apply {
                            repeat(count) { this.add(PaymentOptionOfferinfo.CREATOR.createFromParcel(parcel)) }
                        }
                    },
                    if(readInt() == 0) null else readInt().let { count ->
                        ArrayList<EMiOptionInOffers>(count).apply {
                            repeat(count) { this.add(EMiOptionInOffers.CREATOR.createFromParcel(parcel)) }
                        }
                    },
                )
            }
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<OfferInfo?> {
            return arrayOfNulls(size)
        }
    }
}
