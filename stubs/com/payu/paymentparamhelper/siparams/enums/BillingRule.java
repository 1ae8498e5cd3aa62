// Stand-in enum of the gateway's standing-instruction values.
package com.payu.paymentparamhelper.siparams.enums;

public enum BillingRule { MAX, EXACT }
