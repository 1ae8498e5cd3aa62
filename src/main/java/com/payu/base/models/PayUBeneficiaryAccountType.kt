/*
 * Lists two beneficiary account types, and each one gives a readable label through the abstract
 * typeName property.
 */
package com.payu.base.models

enum class PayUBeneficiaryAccountType {
    CURRENT {
        override val typeName: String
            get() = "Current account"
    },
    SAVINGS {
        override val typeName: String
            get() = "Savings account"
    };

    abstract val typeName: String
}
