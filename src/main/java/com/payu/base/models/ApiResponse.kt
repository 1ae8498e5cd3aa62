/*
 * Mutable holder for a fetched payment option list, status and messages.
 */
package com.payu.base.models

class ApiResponse {
    var paymentOptionList: ArrayList<PaymentOption>? = null
    var errorMessage: String = ""
    var successMessage: String = ""
    var status: Boolean? = false
}
