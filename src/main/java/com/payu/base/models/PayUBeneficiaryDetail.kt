/*
 * Builds a read-only beneficiary record. The Builder collects optional fields through chained
 * setters, and build passes the builder to the constructor, which copies each value into a
 * read-only property. Fields that are never set stay null.
 */
package com.payu.base.models

/**
 * Takes the builder directly, so values are copied once here, and later changes to the builder do
 * not alter this object.
 */
class PayUBeneficiaryDetail(builder: Builder) {
    val beneficiaryName: String? = builder.beneficiaryName
    val beneficiaryAccountNumber: String? = builder.beneficiaryAccountNumber
    val beneficiaryIfsc: String? = builder.beneficiaryIfsc
    val verificationMode: String? = builder.verificationMode
    val beneficiaryAccountType: PayUBeneficiaryAccountType? = builder.beneficiaryAccountType

    class Builder {
        /**
         * Internal visibility lets the outer constructor read these fields, while callers outside
         * the module can set them only through the setters.
         */
        internal var beneficiaryName: String? = null
        internal var beneficiaryAccountNumber: String? = null
        internal var beneficiaryIfsc: String? = null
        internal var verificationMode: String? = null
        internal var beneficiaryAccountType: PayUBeneficiaryAccountType? = null

        /**
         * Each setter returns the same builder so calls can be chained before build, and setting a
         * field twice keeps the last value.
         */
        fun setBeneficiaryName(beneficiaryName: String): Builder {
            this.beneficiaryName = beneficiaryName
            return this
        }

        fun setBeneficiaryAccountNumber(beneficiaryAccountNumber: String): Builder {
            this.beneficiaryAccountNumber = beneficiaryAccountNumber
            return this
        }

        fun setBeneficiaryIfsc(beneficiaryIfsc: String): Builder {
            this.beneficiaryIfsc = beneficiaryIfsc
            return this
        }

        fun setVerificationMode(verificationMode: String): Builder {
            this.verificationMode = verificationMode
            return this
        }

        fun setBeneficiaryAccountType(beneficiaryAccountType: PayUBeneficiaryAccountType): Builder {
            this.beneficiaryAccountType = beneficiaryAccountType
            return this
        }

        /**
         * A builder can be reused, and each call creates a new detail from the builder's current
         * values.
         */
        fun build(): PayUBeneficiaryDetail {
            return PayUBeneficiaryDetail(this)
        }
    }
}
