// Stand-in for the amount part of a get_checkout_details request.
package com.payu.india.Model;

public class GetTransactionDetails {
    final double amount;

    private GetTransactionDetails(double amount) { this.amount = amount; }

    public static class Builder {
        private double amount;

        public Builder setAmount(double amount) { this.amount = amount; return this; }
        public GetTransactionDetails build() { return new GetTransactionDetails(amount); }
    }
}
