/*
 * Orders EMIOption items by ascending months; any argument that is not an EMIOption throws
 * ClassCastException.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.EMIOption

class MonthsComparator<T> : Comparator<T> {
    override fun compare(
        first: T,
        second: T
    ): Int {
        return compareValues((first as EMIOption).months, (second as EMIOption).months)
    }

}
