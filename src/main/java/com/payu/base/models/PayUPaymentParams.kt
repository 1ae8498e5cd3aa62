package com.payu.base.models

/**
 * This class serves as a central repository for parameters required by various transaction types
 */
class PayUPaymentParams(builder: Builder) {
    /**
     * Every field is read from the builder once, here, so setter calls made on the builder after
     * build() do not reach this object.
     */
    val amount: String? = builder.amount
    val isProduction: Boolean = builder.isProduction
    val key: String? = builder.key
    val transactionId: String? = builder.transactionId
    val productInfo: String? = builder.productInfo
    val firstName: String? = builder.firstName
    val email: String? = builder.email
    val surl: String? = builder.surl
    val furl: String? = builder.furl
    val userCredential: String? = builder.userCredential
    /**
     * This is never null. It stays empty when setPhone was not called.
     */
    val phone: String = builder.phone
    /**
     * This is the same map instance the builder holds, not a copy, so entries put through either
     * reference are seen by both. It is null only if setAdditionalParams(null) was called.
     */
    var additionalParams: HashMap<String, Any?>? = builder.additionalParams
    val payUSIParams: PayUSIParams? = builder.payUSIParams
    /**
     * Like additionalParams, this is a var and can be replaced after build(). The other fields are
     * fixed.
     */
    var splitPaymentDetails: String? = builder.splitPaymentDetails
    val category: String? = builder.category
    val userToken: String? = builder.userToken

    class Builder {
        internal var amount: String? = null
        /**
         * This defaults to true, so a builder that never calls setIsProduction(false) yields
         * production-mode params.
         */
        internal var isProduction: Boolean = true
        internal var key: String? = null
        internal var transactionId: String? = null
        internal var productInfo: String? = null
        internal var firstName: String? = null
        internal var email: String? = null
        internal var udf1: String? = null
        internal var udf2: String? = null
        internal var udf3: String? = null
        internal var udf4: String? = null
        internal var udf5: String? = null
        internal var surl: String? = null
        internal var furl: String? = null
        internal var userCredential: String? = null
        internal var phone: String = ""
        /**
         * Each builder starts with its own empty map, so build() gives a non-null map unless null
         * is set explicitly. Two build() calls on one builder share this map.
         */
        internal var additionalParams: HashMap<String, Any?>? = HashMap()
        internal var payUSIParams: PayUSIParams? = null
        internal var splitPaymentDetails: String? = null
        internal var category: String? = null
        internal var userToken: String? = null

        /**
         * category of the transaction
         */
        fun setCategory(category: String?): Builder {
            this.category = category
            return this
        }

        fun setSplitPaymentDetails(splitPaymentDetails: String?): Builder {
            this.splitPaymentDetails = splitPaymentDetails
            return this
        }

        /**
         * amount
         * Transaction amount
         */
        fun setAmount(amount: String?): Builder {
            this.amount = amount
            return this
        }

        /**
         * isProduction
         * specifies whether the current transaction runs in production mode
         */
        fun setIsProduction(isProduction: Boolean): Builder {
            this.isProduction = isProduction
            return this
        }

        /**
         * key - merchant key
         */
        fun setKey(key: String?): Builder {
            this.key = key
            return this
        }

        /**
         * transactionId
         * A Unique transactionId is captured against each transaction for future references
         */
        fun setTransactionId(transactionId: String?): Builder {
            this.transactionId = transactionId
            return this
        }

        /**
         * product information
         */
        fun setProductInfo(productInfo: String?): Builder {
            this.productInfo = productInfo
            return this
        }

        /**
         * firstName
         * User firstname required during payment
         */
        fun setFirstName(firstName: String?): Builder {
            this.firstName = firstName
            return this
        }

        /**
         * email
         * User email required during payment
         */
        fun setEmail(email: String?): Builder {
            this.email = email
            return this
        }

        /**
         * Success url for the transaction
         */
        fun setSurl(surl: String?): Builder {
            this.surl = surl
            return this
        }

        /**
         * Failure Url for the transaction
         */
        fun setFurl(furl: String?): Builder {
            this.furl = furl
            return this
        }

        fun setUserCredential(userCredential: String?): Builder {
            this.userCredential = userCredential
            return this
        }

        /**
         * Phone number of user required for the payment
         */
        fun setPhone(phone: String): Builder {
            this.phone = phone
            return this
        }

        /**
         * extra params required by the top layer
         */
        fun setAdditionalParams(additionalParams: HashMap<String, Any?>?): Builder {
            this.additionalParams = additionalParams
            return this
        }

        /**
         * in case of si payments this object is to be sent
         */
        fun setPayUSIParams(payUSIParams: PayUSIParams?): Builder {
            this.payUSIParams = payUSIParams
            return this
        }

        /**
         * user token of the payment
         */
        fun setUserToken(userToken: String?): Builder {
            this.userToken = userToken
            return this
        }

        /**
         * buildPayUParams
         */
        fun build(): PayUPaymentParams {
            // Each call makes a new object from the builder's current values, and the builder
            // stays usable for further calls.
            return PayUPaymentParams(this)
        }
    }

}
