// Stand-in for the Ola Money SDK's callback.
package com.payu.olamoney.callbacks;

public interface OlaMoneyCallback {
    void onPaymentInitialisationFailure(int errorCode, String errorMessage);
    void onPaymentInitialisationSuccess();
}
