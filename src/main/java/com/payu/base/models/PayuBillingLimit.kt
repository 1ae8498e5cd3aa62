/*
 * Three-valued enum, ON, BEFORE or AFTER, with no extra data.
 */
package com.payu.base.models

enum class PayuBillingLimit {
    ON, BEFORE, AFTER;
}
