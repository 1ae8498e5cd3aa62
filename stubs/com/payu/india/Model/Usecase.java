// Stand-in for the "usecase" part of a get_checkout_details request: which answers the caller wants.
package com.payu.india.Model;

import org.json.JSONObject;

public class Usecase {
    final JSONObject json;

    private Usecase(JSONObject json) { this.json = json; }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        private Builder put(String k, boolean v) {
            try { json.put(k, v); } catch (Exception ignored) { }
            return this;
        }

        public Builder shouldGetTaxSpecification(boolean v) { return put("getTaxSpecification", v); }
        public Builder setCheckCustomerEligibility(boolean v) { return put("checkCustomerEligibility", v); }
        public Builder shouldCheckDownStatus(boolean v) { return put("checkDownStatus", v); }
        public Builder shouldGetAdditionalCharges(boolean v) { return put("getAdditionalCharges", v); }
        public Builder shouldGetExtendedPaymentDetails(boolean v) { return put("getExtendedPaymentDetails", v); }
        public Builder shouldGetMerchantDetails(boolean v) { return put("getMerchantDetails", v); }
        public Builder shouldGetPaymentDetailsWithExtraFields(boolean v) { return put("getPaymentDetailsWithExtraFields", v); }
        public Builder shouldGetSdkDetails(boolean v) { return put("getSdkDetails", v); }
        public Usecase build() { return new Usecase(json); }
    }
}
