// Stand-in for the native OTP screen's callback to the checkout.
package com.payu.otpassist.listeners;

import com.payu.otpassist.models.PayUAcsRequest;

public abstract class PayUOtpAssistCallback {
    public abstract void onError(String errorCode, String errorMessage);
    public abstract void onPaymentInitiate(String data);
    public abstract void onPaymentSuccess(String merchantResponse, String payuResponse);
    public abstract void onPaymentFailure(String merchantResponse, String payuResponse);
    public abstract boolean shouldHandleFallback(PayUAcsRequest acsRequest);
}
