// Stand-in for the eNACH beneficiary of a standing instruction; toString gives the JSON posted as beneficiarydetail.
package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType;

import org.json.JSONObject;

public class BeneficiaryDetails {
    public String beneficiaryAccountNumber, beneficiaryIfsc, beneficiaryName, verificationMode;
    public BeneficiaryAccountType beneficiaryAccountType;

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("beneficiaryName", beneficiaryName).put("beneficiaryAccountNumber", beneficiaryAccountNumber)
                    .put("beneficiaryAccountType", beneficiaryAccountType).put("beneficiaryIfsc", beneficiaryIfsc)
                    .put("verificationMode", verificationMode);
        } catch (Exception ignored) {
        }
        return o.toString();
    }
}
