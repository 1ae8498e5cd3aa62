/*
 * Can be created only through its Builder. Each setter stores one of otp, mobile number and uuid
 * and returns the builder for chaining, and build copies all three into final fields. getJson
 * writes them as one flat JSON object under the keys otp, mobileNumber and uuid.
 */
package com.payu.india.Model.QuickPay;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the OTP sent under uuid to a mobile number.
 */
public class GlobalVaultVerifyOTPRequest extends V2ApiBase {

    private final String otp;
    private final String mobileNumber;
    private final String uuid;

    /**
     * The values are copied at build time, so a builder reused after build does not alter requests
     * already built.
     */
    private GlobalVaultVerifyOTPRequest(GlobalVaultVerifyOTPRequest.Builder builder) {
        this.otp = builder.otp;
        this.mobileNumber = builder.mobileNumber;
        this.uuid = builder.uuid;
    }

    public String getOtp() {
        return otp;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A field left unset is null, and putting null leaves its key out, so a request built
            // without a uuid serialises with only otp and mobileNumber.
            jsonObject.put("otp", this.otp);
            jsonObject.put("mobileNumber", this.mobileNumber);
            jsonObject.put("uuid", this.uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static class Builder {
        private String otp;
        private String mobileNumber;
        private String uuid;

        public GlobalVaultVerifyOTPRequest.Builder setOtp(String otp) {
            this.otp = otp;
            return this;
        }

        public GlobalVaultVerifyOTPRequest.Builder setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        public GlobalVaultVerifyOTPRequest.Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public GlobalVaultVerifyOTPRequest build() {
            return new GlobalVaultVerifyOTPRequest(this);
        }
    }
}
