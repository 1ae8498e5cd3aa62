// Stand-in enum of the gateway's standing-instruction values.
package com.payu.paymentparamhelper.siparams.enums;

public enum BillingLimit { ON, BEFORE, AFTER }
