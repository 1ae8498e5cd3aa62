// Stand-in for the get_checkout_details request: prepareJSON gives the var1 the stand-in task reads back.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckoutDetailsRequest {
    private final Builder b;

    private GetCheckoutDetailsRequest(Builder b) { this.b = b; }

    public String prepareJSON() throws JSONException {
        JSONObject o = new JSONObject();
        if (b.usecase != null) o.put("useCase", b.usecase.json);
        if (b.customer != null) o.put("customerDetails", new JSONObject().put("mobile", b.customer.mobile));
        if (b.transaction != null) o.put("transactionDetails", new JSONObject().put("amount", b.transaction.amount));
        if (b.filter != null) o.put("requestedPaymentOptions", new JSONObject().put("name", b.filter.name)
                .put("type", b.filter.type).put("value", b.filter.value));
        return o.toString();
    }

    public static class Builder {
        private Usecase usecase;
        private CustomerDetails customer;
        private CheckoutFilter filter;
        private GetTransactionDetails transaction;

        public Builder setUsecase(Usecase v) { usecase = v; return this; }
        public Builder setCustomerDetails(CustomerDetails v) { customer = v; return this; }
        public Builder setCheckoutFilter(CheckoutFilter v) { filter = v; return this; }
        public Builder setTransactionDetails(GetTransactionDetails v) { transaction = v; return this; }
        public GetCheckoutDetailsRequest build() { return new GetCheckoutDetailsRequest(this); }
    }
}
