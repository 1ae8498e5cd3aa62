/*
 * PaymentHelper.v2HashHelper.getV2HashParams accepts either form hashData may return: a map of
 * fields or plain text.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener

/**
 * A signed request: prepareRequest builds it, hashData gives what the merchant signs, and the
 * signature comes back through onHashGenerated.
 */
interface V2HashTask : HashGenerationListener {
    fun prepareRequest()
    fun hashData(): Any
}
