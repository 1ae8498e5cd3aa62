/*
 * Callback pair for a quick-pay request: an untyped success payload or an ErrorResponse.
 */
package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Declares its own onError instead of extending BaseApiListener. It has no progress hook.
 */
public interface OnGVQuickPayListener {
    void onSuccess(Object jsonObject);

    void onError(ErrorResponse errorResponse);
}
