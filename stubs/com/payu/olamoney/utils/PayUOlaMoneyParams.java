// Stand-in for the Ola Money eligibility request.
package com.payu.olamoney.utils;

public class PayUOlaMoneyParams {
    public String mobile, firstName, txnId, merchantKey, hash, amount;
}
