// Stand-in for one EMI bank of the payment options answer, with its tenures.
package com.payu.india.Model;

import java.util.ArrayList;

public class Emi extends PaymentProductDetails {
    public String bankTitle = "", shortTitle = "", bankName, bankCode, imageURL, minAmount = "", maxAmount = "";
    public Long imageUpdatedOn = 0L;
    public ArrayList<PayUEmiTenures> payUEmiTenuresList = new ArrayList<>();
}
