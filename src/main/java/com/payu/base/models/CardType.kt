/*
 * Two card types, each overriding getTypeName to return its readable label.
 */
package com.payu.base.models

enum class CardType {
    CC {
        override fun getTypeName(): String {
            return "Credit Card"
        }
    },
    DC {
        override fun getTypeName(): String {
            return "Debit Card"
        }
    };

    abstract fun getTypeName(): String
}
