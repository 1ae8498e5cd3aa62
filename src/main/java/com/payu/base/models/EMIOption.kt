/*
 * Extends CardOption with mutable EMI plan data: months, amount limits, supported BINs, interest
 * figures and eligibility flags. Numbers start at zero and references at null until set.
 */
package com.payu.base.models

class EMIOption: CardOption() {
    var bankShortName: String? = null
    var months: Int = 0
    var minimumTxnAmount: Int = 0
    var maximumTxnAmount: Int = 0
    var supportedBins: ArrayList<String>? = null
    var emiType: EmiType? = null
    var emiValue: Double = 0.0
    var interestRate: Double = 0.0
    var interestCharged: Double = 0.0
    var isBankOption: Boolean = false
    var isEligible: Boolean = false
    var lowestInterestRate: Double = 0.0
    var panNumber: String? = null
}
