// Stand-in for the payment part of an offer validation: category, code and the card or VPA.
package com.payu.india.Model;

public class PaymentDetailsForOffer {
    public final String category, paymentCode, vpa, cardNumber, cardToken, cardTokenType;

    private PaymentDetailsForOffer(Builder b) {
        category = b.category; paymentCode = b.paymentCode; vpa = b.vpa; cardNumber = b.cardNumber; cardToken = b.cardToken; cardTokenType = b.cardTokenType;
    }

    public static class Builder {
        private String category, paymentCode, vpa, cardNumber, cardToken, cardTokenType;

        public Builder setCategory(String v) { category = v; return this; }
        public Builder setPaymentCode(String v) { paymentCode = v; return this; }
        public Builder setVpa(String v) { vpa = v; return this; }
        public Builder setCardNumber(String v) { cardNumber = v; return this; }
        public Builder setCardToken(String v) { cardToken = v; return this; }
        public Builder setCardTokenType(String v) { cardTokenType = v; return this; }
        public PaymentDetailsForOffer build() { return new PaymentDetailsForOffer(this); }
    }
}
