// Stand-in for the offers-list request (signed JSON).
package com.payu.india.Model;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONObject;

public class FetchOfferApiRequest extends V2ApiBase {
    public final double amount;
    public final String userToken;

    private FetchOfferApiRequest(double amount, String userToken) { this.amount = amount; this.userToken = userToken; }

    @Override
    public String getJson() {
        try { return new JSONObject().put("amount", amount).put("userToken", userToken).toString(); } catch (Exception e) { return "{}"; }
    }

    public static class Builder {
        private double amount;
        private String userToken;

        public Builder setAmount(double v) { amount = v; return this; }
        public Builder setUserToken(String v) { userToken = v; return this; }
        public FetchOfferApiRequest build() { return new FetchOfferApiRequest(amount, userToken); }
    }
}
