// Stand-in for the SMS OTP reader's callback.
package com.payu.otpparser;

public interface OtpCallback {
    void onOtpReceived(String otp);
    void onUserDenied();
}
