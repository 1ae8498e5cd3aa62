// Stand-in for the gateway's payment parameter bean: the fields the checkout core reads and writes.
package com.payu.paymentparamhelper;

import com.payu.paymentparamhelper.siparams.SIParams;

public class PaymentParams {
    public String key, amount, productInfo, firstName, email, txnId, surl, furl, phone, userCredentials, userToken;
    public String cardToken, cardNumber, nameOnCard, expiryMonth, expiryYear, cvv, cardName, lookupId, panNumber, hash;
    public String bankCode, vpa, splitPaymentDetails, sodexoSourceId, walletUrn, offerKey, category, paymentCode, cardTokenType;
    public int storeCard, saveSodexoCard;
    public SIParams siParams;
    private String cardBin;

    public String getCardBin() { return cardBin; }
    public void setCardBin(String cardBin) { this.cardBin = cardBin; }
}
