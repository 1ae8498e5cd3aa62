// Stand-in for the native OTP screen: it always hands the payment back to the browser flow (shouldHandleFallback).
package com.payu.otpassist;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.payu.otpassist.listeners.PayUOtpAssistCallback;
import com.payu.otpassist.models.PayUAcsRequest;

public class PayUOtpAssist {
    public static Fragment openSeamless(Activity activity, PayUOtpAssistCallback callback, PayUOtpAssistConfig config) {
        PayUAcsRequest request = new PayUAcsRequest();
        callback.onPaymentInitiate(config.postData);
        callback.shouldHandleFallback(request);
        return null;
    }
}
