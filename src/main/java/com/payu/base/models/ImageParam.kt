/*
 * Groups a payment option with its card-scheme flag, fallback drawable and optional image key.
 */
package com.payu.base.models

class ImageParam(
        var paymentOption: PaymentOption,
        var isCardScheme: Boolean,
        var  defaultDrawable: Int ,
        var imageKey: String? = null)
