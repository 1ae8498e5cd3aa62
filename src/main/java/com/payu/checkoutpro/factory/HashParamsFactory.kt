/*
 * Answers a hash request by command name with a two-entry map: the command, and the text to hash
 * built from the payment params this factory holds. Each command takes its var1 from one place:
 * fixed text, the user credential, or a key in additionalParams. The signed commands read
 * signingString, which must be set before they are asked for.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PayUPaymentParams

/**
 * Builds the hash request for a command: "hashName" is the command and "hashString" the text the
 * merchant hashes with its salt. Web-service commands hash "key|command|var1|"; the payment hashes
 * "key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||"; signed calls hash signingString.
 */
class HashParamsFactory(private val payUPaymentParams: PayUPaymentParams?) {

    var signingString: String? = null

    fun generateParams(name: String): HashMap<String, String?>? {
        // Without payment params no command can be built, so every name gives null.
        val params = payUPaymentParams ?: return null
        val additionalParams = params.additionalParams
        fun extra(key: String): String? = additionalParams?.get(key)?.toString()
        // Example: key "abc", name "getBinInfo" and var1 "1" give "abc|getBinInfo|1|"; a null var1
        // is printed by the template as "null".
        fun command(var1: String?): String = "${params.key}|$name|$var1|"

        // An unknown name, or a signed command while signingString is null, returns null rather
        // than a map with an empty hash string.
        val hashString: String? = when (name) {
            "payment_source", "si_payment_source" ->
                "${params.key}|${params.transactionId}|${extra("enach_amount") ?: params.amount}|${params.productInfo ?: ""}|" +
                    "${params.firstName ?: ""}|${params.email ?: ""}|||||||||||"
            "get_sdk_configuration" -> command("GET")
            "payment_related_details_for_mobile_sdk" -> command(params.userCredential ?: "default")
            "delete_payment_instrument" -> command(params.userCredential)
            "eligibleBinsForEMI" -> command("default")
            "getBinInfo" -> command(extra("var1"))
            "get_checkout_details" -> command(extra("get_checkout_details_var1"))
            "check_balance" -> command(extra("check_balance_var1"))
            "validateVPA", "get_eligible_payment_options" -> command(extra(name))
            "lookup_api_hash" -> extra("lookup_post_data")
            "get_all_offer_details", "validate_offer_details", "quickPayEvent" ->
                (signingString ?: return null)
            else -> return null
        }
        val map = HashMap<String, String?>()
        map["hashName"] = name
        map["hashString"] = hashString
        return map
    }
}
