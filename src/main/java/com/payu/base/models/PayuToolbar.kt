/*
 * Mutable holder for a toolbar title and colors; both colors default to -1.
 */
package com.payu.base.models

class PayuToolbar {
    var title: String = ""
    var textColor: Int = -1
    var bgColor: Int = -1
}
