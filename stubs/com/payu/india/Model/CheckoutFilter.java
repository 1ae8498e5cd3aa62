// Stand-in for the filter of a get_checkout_details request (e.g. name "emi", type "dc", value "HDFCD").
package com.payu.india.Model;

public class CheckoutFilter {
    final String name, type, value;

    private CheckoutFilter(Builder b) { name = b.name; type = b.type; value = b.value; }

    public static class Builder {
        private String name, type, value;

        public Builder setPaymentOptionName(String v) { name = v; return this; }
        public Builder setPaymentOptionType(String v) { type = v; return this; }
        public Builder setPaymentOptionValue(String v) { value = v; return this; }
        public CheckoutFilter build() { return new CheckoutFilter(this); }
    }
}
