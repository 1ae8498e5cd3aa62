// Stand-in for one EMI tenure: its code, months, rate and the instalment computed for the amount.
package com.payu.india.Model;

public class PayUEmiTenures extends PaymentProductDetails {
    public String bankCode, imageURL;
    public Long imageUpdatedOn = 0L;
    public boolean status;
    public String additionalCharge = "0", minAmount = "", maxAmount = "", monthlyEmi = "", tenure = "", interestRate = "", interestCharged = "";
}
