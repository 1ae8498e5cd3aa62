/*
 * Supplies fixed defaults: the CARD and BNPL payment types, three UPI app names and a list of UPI
 * handle suffixes. Every call builds a new collection, so changing a returned list does not affect
 * later calls.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentType

object PaymentDefaults {

    fun getSupportedPaymentTypes(): Set<PaymentType> =
        setOf(PaymentType.CARD, PaymentType.BNPL)


    fun getUpiAppNames(): ArrayList<String> =
        arrayListOf("PAYTM", "BHIM", "PhonePe")

    fun getUpiHandles(): ArrayList<String> =
        arrayListOf(
            "@okicici",
            "@okhdfcbank",
            "@oksbi",
            "@okaxis",
            "@paytm",
            "@ybl",
            "@ibl",
            "@axl",
            "@upi",
            "@icici",
            "@waicici",
            "@waaxis",
            "@wahdfcbank",
            "@wasbi",
            "@apl",
            "@yapl"
        )
}
