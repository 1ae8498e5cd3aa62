/*
 * Adds vpa, packageName and upiHandles to PaymentOption, each starting empty rather than null.
 */
package com.payu.base.models

import java.util.ArrayList

class UPIOption : PaymentOption() {
    var vpa: String = ""
    var packageName: String = ""
    var upiHandles: ArrayList<String> = ArrayList()
}
