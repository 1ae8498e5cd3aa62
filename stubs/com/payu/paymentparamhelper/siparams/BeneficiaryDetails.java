// Stand-in for the eNACH beneficiary of a standing instruction.
package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType;

public class BeneficiaryDetails {
    public String beneficiaryAccountNumber, beneficiaryIfsc, beneficiaryName, verificationMode;
    public BeneficiaryAccountType beneficiaryAccountType;
}
