/*
 * Callback signalling that configuration was fetched; it carries no data itself.
 */
package com.payu.base.listeners

interface OnConfigFetchedListener : BaseApiListener {
    fun onConfigReceived()
}
