/*
 * Payload-free callback for the offers details response; unlike its siblings, it extends nothing.
 */
package com.payu.base.listeners

interface OnFetchOffersDetailsListener {

    fun onFetchOffersDetailsResponse()
}
