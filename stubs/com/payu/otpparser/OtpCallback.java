// Stand-in for the OTP parser library's callback: receives an OTP read from an SMS.
package com.payu.otpparser;

public interface OtpCallback {
    void onOtpReceived(String otp);

    void onUserDenied();
}
