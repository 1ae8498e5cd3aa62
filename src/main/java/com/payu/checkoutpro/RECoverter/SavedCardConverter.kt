/*
 * Maps one vault entry to a one-item list holding a card option that pays by the saved token.
 * Missing text fields become empty strings rather than nulls. Scheme and type go through
 * PaymentHelper's case-insensitive lookups, and the bank code travels in otherParams next to pg
 * "CC".
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.india.Model.PayuResponse

/**
 * Turns a card saved in the vault into a SavedCardOption paid by its token.
 */
object SavedCardConverter {
    fun convert(savedOption: PayuResponse.SavedOption): ArrayList<PaymentOption>? {
        // No token means no option: the caller gets null, not an empty list.
        val token = savedOption.cardToken ?: return null
        val option = SavedCardOption()
        option.paymentType = PaymentType.CARD
        option.cardToken = token
        option.cardNumber = savedOption.cardNumber ?: ""
        option.bankName = savedOption.pgTitle ?: ""
        option.expiryMonth = savedOption.expiryMonth ?: ""
        option.expiryYear = savedOption.expiryYear ?: ""
        option.isBankDown = !savedOption.isPgUP
        option.otherParams = hashMapOf<String, Any?>("pg" to "CC", "bankCode" to savedOption.ibiboCode)
        option.cardBinInfo = CardBinInfo(
            cardScheme = PaymentHelper.getCardScheme(savedOption.cardScheme),
            cardType = PaymentHelper.getCardType(savedOption.cardType),
            binNumber = savedOption.cardBin,
        )
        return arrayListOf(option)
    }
}
