// Stand-in for the SMS OTP reader (a device service): keeps the listener per activity; no SMS arrives on the JVM.
package com.payu.otpparser;

import androidx.activity.ComponentActivity;

public class OtpParser {
    private static OtpParser instance;
    private OtpCallback callback;

    public static OtpParser getInstance(ComponentActivity activity) {
        if (instance == null) instance = new OtpParser();
        return instance;
    }

    public void startListening(OtpCallback callback) { this.callback = callback; }

    public void lifeCycleOnDestroy() {
        callback = null;
        instance = null;
    }
}
