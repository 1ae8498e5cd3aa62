/*
 * Callback signalling that a saved option was deleted; it carries no payload.
 */
package com.payu.base.listeners

interface OnDeleteSavedOptionListener : BaseApiListener {

    fun onDeletedSuccessfully()
}
