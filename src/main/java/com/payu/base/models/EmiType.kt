/*
 * Fixed set of three EMI categories, declared in credit, debit, cardless order.
 */
package com.payu.base.models

/**
 * EMI groups: credit card, debit card and cardless EMI.
 */
enum class EmiType {
    CC, DC, CARD_LESS
}
