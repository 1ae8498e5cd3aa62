// Stand-in for the PhonePe SDK: the posted payment goes to the local payment page and its answer to the callback.
package com.payu.phonepe;

import android.app.Activity;

import com.payu.custombrowser.PaymentPage;
import com.payu.india.Payu.Gateway;
import com.payu.phonepe.callbacks.PayUPhonePeCallback;

public class PhonePe {
    private static final PhonePe INSTANCE = new PhonePe();

    public static PhonePe getInstance() { return INSTANCE; }

    public void makePayment(PayUPhonePeCallback callback, Activity activity, String postData, boolean isUserCancel, Object extra) {
        Gateway.async(() -> PaymentPage.pay(Gateway.parseForm(postData)), answer -> {
            if (answer.contains("\"status\":\"success\"")) callback.onPaymentOptionSuccess(answer, answer);
            else callback.onPaymentOptionFailure(answer, answer);
        });
    }
}
