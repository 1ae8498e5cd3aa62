// Stand-in for the offer validation request (signed JSON).
package com.payu.india.Model;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONObject;

public class ValidateOfferRequest extends V2ApiBase {
    public final String amount, offerKey;
    public final PaymentDetailsForOffer paymentDetails;
    public final UserDetailsForOffer userDetails;

    private ValidateOfferRequest(Builder b) { amount = b.amount; offerKey = b.offerKey; paymentDetails = b.paymentDetails; userDetails = b.userDetails; }

    @Override
    public String getJson() {
        try {
            return new JSONObject().put("amount", amount).put("offerKey", offerKey)
                    .put("paymentCode", paymentDetails == null ? null : paymentDetails.paymentCode).toString();
        } catch (Exception e) { return "{}"; }
    }

    public static class Builder {
        private String amount, offerKey;
        private PaymentDetailsForOffer paymentDetails;
        private UserDetailsForOffer userDetails;

        public Builder setAmount(String v) { amount = v; return this; }
        public Builder setOfferKey(String v) { offerKey = v; return this; }
        public Builder setPaymentDetails(PaymentDetailsForOffer v) { paymentDetails = v; return this; }
        public Builder setuserDetails(UserDetailsForOffer v) { userDetails = v; return this; }
        public ValidateOfferRequest build() { return new ValidateOfferRequest(this); }
    }
}
