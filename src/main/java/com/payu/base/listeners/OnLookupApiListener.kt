/*
 * Callback signalling that the lookup API was called, with no result data.
 */
package com.payu.base.listeners

interface OnLookupApiListener : BaseApiListener {
    fun onLookupApiCalled()
}
