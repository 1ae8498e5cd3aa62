package com.payu.base.listeners

/**
 * Kept apart from BaseTransactionListener. Only the V2 hash request lives here.
 */
interface V2BaseTransactionListener {

    fun generateV2Hash(
        valueMap: HashMap<String, String?>?,
        hashGenerationListener: HashGenerationListener
    )

}
