/*
 * Payment option variant that adds an eligibility flag, which defaults to false.
 */
package com.payu.base.models

class BnplOption : PaymentOption(),Cloneable{
    var isEligible:Boolean=false
    public override fun clone(): Any {
        return super.clone() as BnplOption
    }

}
