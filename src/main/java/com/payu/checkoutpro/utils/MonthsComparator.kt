package com.payu.checkoutpro.utils

import com.payu.base.models.EMIOption

/**
 * Orders EMI options by months ascending, so 3 comes before 6. Any T that is not an EMIOption
 * throws ClassCastException.
 */
class MonthsComparator<T> : Comparator<T> {
    override fun compare(
        emiOption: T,
        emiOption1: T
    ): Int {
        return compareValues((emiOption as EMIOption).months, (emiOption1 as EMIOption).months)
    }

}
