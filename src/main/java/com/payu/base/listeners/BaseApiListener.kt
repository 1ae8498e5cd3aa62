package com.payu.base.listeners

import com.payu.base.models.ErrorResponse

/**
 * Shared progress and error hooks inherited by most listeners below.
 */
interface BaseApiListener {
    fun showProgressDialog(setValueToProgressDialog: Boolean)

    fun onError(errorResponse: ErrorResponse?)
}
