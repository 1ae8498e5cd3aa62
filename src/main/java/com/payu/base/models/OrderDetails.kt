package com.payu.base.models

/**
 * One line of the merchant's cart shown on the checkout screen, e.g. key "Items", value "2".
 */
class OrderDetails(var key: String? = null, var value: String? = null)
