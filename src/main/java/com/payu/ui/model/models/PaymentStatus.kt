/*
 * Lists the three outcomes a payment can end in: success, failure or cancellation.
 */
package com.payu.ui.model.models

enum class PaymentStatus {
    SUCCESS,
    FAILED,
    CANCELLED
}
