/*
 * Two-valued enum, MAX or EXACT, with no extra data.
 */
package com.payu.base.models

enum class PayuBillingRule {
    MAX, EXACT;
}
