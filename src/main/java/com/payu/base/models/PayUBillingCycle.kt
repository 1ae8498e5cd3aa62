package com.payu.base.models

/**
 * This enum represents various intervals
 */
enum class PayUBillingCycle {
    /**
     * Reordering constants changes ordinal values and any ordering relying on them.
     */
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
    ONCE,
    ADHOC
}
