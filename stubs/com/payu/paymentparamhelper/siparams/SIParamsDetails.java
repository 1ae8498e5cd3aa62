// Stand-in for the billing details of a standing instruction; toString gives the JSON posted as si_details.
package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BillingCycle;
import com.payu.paymentparamhelper.siparams.enums.BillingLimit;
import com.payu.paymentparamhelper.siparams.enums.BillingRule;

import org.json.JSONObject;

public class SIParamsDetails {
    public String billingAmount, billingCurrency, paymentStartDate, paymentEndDate, remarks;
    public BillingCycle billingCycle;
    public int billingInterval;
    public BillingLimit billingLimit;
    public BillingRule billingRule;

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("billingAmount", billingAmount).put("billingCurrency", billingCurrency)
                    .put("billingCycle", billingCycle).put("billingInterval", billingInterval)
                    .put("paymentStartDate", paymentStartDate).put("paymentEndDate", paymentEndDate)
                    .put("remarks", remarks).put("billingLimit", billingLimit).put("billingRule", billingRule);
        } catch (Exception ignored) {
        }
        return o.toString();
    }
}
