// Stand-in for the PhonePe SDK's callback.
package com.payu.phonepe.callbacks;

public abstract class PayUPhonePeCallback {
    public abstract void onPaymentOptionSuccess(String payuResponse, String merchantResponse);
    public abstract void onPaymentOptionFailure(String payuResponse, String merchantResponse);
    public abstract void onBackApprove();
}
