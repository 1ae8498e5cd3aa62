// Stand-in for the customer part of a get_checkout_details request.
package com.payu.india.Model;

public class CustomerDetails {
    final String mobile;

    private CustomerDetails(String mobile) { this.mobile = mobile; }

    public static class Builder {
        private String mobile;

        public Builder setMobile(String mobile) { this.mobile = mobile; return this; }
        public CustomerDetails build() { return new CustomerDetails(mobile); }
    }
}
