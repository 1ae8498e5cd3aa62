/*
 * Mutable card details for a bin number, covering scheme, type, issuer, charges, flags and an
 * optional EMI option. isDomestic defaults to true and the other flags default to false.
 */
package com.payu.base.models

class CardBinInfo(
    var cardScheme: CardScheme? = null,
    var cardType: CardType? = null,
    var isDomestic: Boolean = true,
    var issuingBank: String? = null,
    var isBankDown: Boolean = false,
    var additionalCharge: Double? = null,
    var gst: Double? = null,
    var isSiSupported: Boolean = false,
    var cardCategory: String? = null,
    var binNumber: String? = null,
    var message: String? = null,
    var emiOption: EMIOption? = null
)
