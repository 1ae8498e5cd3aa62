package com.payu.base.listeners

import com.payu.base.models.ErrorResponse

/**
 * Declares its own onError instead of extending BaseApiListener. It has no progress hook.
 */
interface OnGVQuickPayListener {
    fun onSuccess(jsonObject: Any?)
    fun onError(errorResponse: ErrorResponse?)
}
