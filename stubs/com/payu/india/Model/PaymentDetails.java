// Stand-in for one bank, wallet or card entry of the payment options answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class PaymentDetails extends PaymentProductDetails {
    public String bankName, bankCode, imageURL, additionalCharge = "0";
    public Long imageUpdatedOn = 0L;
    public boolean isBankDown;
    public ArrayList<String> verificationModeList = new ArrayList<>();
}
