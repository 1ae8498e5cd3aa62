/*
 * Listeners built on this share a progress toggle and an ErrorResponse failure callback.
 */
package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Shared progress and error hooks inherited by most listeners below.
 */
public interface BaseApiListener {
    void showProgressDialog(boolean setValueToProgressDialog);

    void onError(ErrorResponse errorResponse);
}
