/*
 * Collects the settings of a standing-instruction payment through a fluent Builder and fixes them
 * in a PayUSIParams object. Each setter stores one value and returns the same Builder, so calls
 * can be chained. build() hands the Builder to the constructor, whose init block copies each value
 * once. Later changes to the Builder therefore do not reach an object that has already been built.
 */
package com.payu.base.models

class PayUSIParams(builder: Builder) {
    val isFreeTrial: Boolean
    val billingCycle: PayUBillingCycle?
    val billingInterval: Int
    val billingAmount: String?
    val billingCurrency: String
    val paymentStartDate: String?
    val paymentEndDate: String?
    val remarks: String?
    val billingLimit: PayuBillingLimit?
    val billingRule: PayuBillingRule?
    val billingDate: String?
    var ccCardType: String? = null
    var ccCategory: String? = null
    var beneficiaryDetail: PayUBeneficiaryDetail? = null

    /**
     * Each val above without an initializer must be assigned here, so adding such a val means
     * adding its copy line too.
     */
    init {
        isFreeTrial = builder.isFreeTrial
        billingCycle = builder.billingCycle
        billingInterval = builder.billingInterval
        billingAmount = builder.billingAmount
        billingCurrency = builder.billingCurrency
        paymentStartDate = builder.paymentStartDate
        paymentEndDate = builder.paymentEndDate
        remarks = builder.remarks
        billingLimit = builder.billingLimit
        billingRule = builder.billingRule
        billingDate = builder.billingDate
    }

    /**
     * Builder class for [PayUSIParams]
     */
    class Builder {
        /**
         * These defaults reach the built object when no setter is called: no free trial, an
         * interval of 0, the currency INR, and null for every other field.
         */
        internal var isFreeTrial: Boolean = false
        internal var billingCycle: PayUBillingCycle? = null
        internal var billingInterval: Int = 0
        internal var billingAmount: String? = null
        internal var paymentStartDate: String? = null
        internal var paymentEndDate: String? = null
        internal var remarks: String? = null
        internal var billingCurrency: String = "INR"
        internal var billingLimit: PayuBillingLimit? = null
        internal var billingRule: PayuBillingRule? = null
        internal var billingDate: String? = null

        fun setIsFreeTrial(isFreeTrial: Boolean): Builder {
            this.isFreeTrial = isFreeTrial
            return this
        }

        /**
         * set the billing cycle
         */
        fun setBillingCycle(billingCycle: PayUBillingCycle): Builder {
            // The setters take non-null arguments, so once a field is set it cannot go back to
            // null on the same Builder.
            this.billingCycle = billingCycle
            return this
        }

        /**
         * the interval for the billing cycle
         */
        fun setBillingInterval(billingInterval: Int): Builder {
            // There is no range check, so zero or negative intervals are stored as given.
            this.billingInterval = billingInterval
            return this
        }

        /**
         * billing amount
         */
        fun setBillingAmount(billingAmount: String): Builder {
            // The amount is kept as text and not parsed, so its format is not checked here.
            this.billingAmount = billingAmount
            return this
        }

        /**
         * set the start date of the payment
         */
        fun setPaymentStartDate(paymentStartDate: String): Builder {
            this.paymentStartDate = paymentStartDate
            return this
        }

        /**
         * set end date of the payment
         */
        fun setPaymentEndDate(paymentEndDate: String): Builder {
            this.paymentEndDate = paymentEndDate
            return this
        }

        /**
         * set the remarks
         */
        fun setRemarks(remarks: String): Builder {
            this.remarks = remarks
            return this
        }

        /**
         * set the billing currency, default is "INR"
         */
        fun setBillingCurrency(billingCurrency: String): Builder {
            // This replaces the INR default, and any string is accepted.
            this.billingCurrency = billingCurrency
            return this
        }

        /**
         * set the limit of the billing cycle
         */
        fun setBillingLimit(billingLimit: PayuBillingLimit): Builder {
            this.billingLimit = billingLimit
            return this
        }

        /**
         * set the rule for the billing
         */
        fun setBillingRule(billingRule: PayuBillingRule): Builder {
            this.billingRule = billingRule
            return this
        }

        /**
         * date of billing cycle
         */
        fun setBillingDate(billingDate: String): Builder {
            this.billingDate = billingDate
            return this
        }

        /**
         * build a PayUSIParams object
         */
        fun build(): PayUSIParams {
            // Each call makes a new object from the Builder's current values, so one Builder can
            // produce several differing objects.
            return PayUSIParams(this)
        }
    }
}
