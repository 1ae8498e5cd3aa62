// Stand-in for a UPI entry (collect, intent, Google Pay) of the payment options answer.
package com.payu.india.Model;

public class Upi extends PaymentProductDetails {
    public String imageURL, additionalCharge = "0";
    public Long imageUpdatedOn = 0L;
    public boolean isBankDown;
}
