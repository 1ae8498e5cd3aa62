// Stand-in for one buy-now-pay-later provider of the payment options answer.
package com.payu.india.Model;

public class Bnpl extends PaymentProductDetails {
    public String bankName, bankCode, imageURL, additionalCharge = "0", minAmount = "", maxAmount = "";
    public Long imageUpdatedOn = 0L;
    public boolean status;
}
