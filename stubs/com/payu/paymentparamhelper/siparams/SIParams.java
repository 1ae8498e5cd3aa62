// Stand-in for the standing-instruction part of a payment post.
package com.payu.paymentparamhelper.siparams;

public class SIParams {
    public boolean free_trial;
    public SIParamsDetails si_details;
    public String ccCardType, ccCategory;
    public BeneficiaryDetails beneficiarydetail;
}
