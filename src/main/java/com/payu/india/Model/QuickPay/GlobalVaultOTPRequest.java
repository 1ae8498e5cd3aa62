/*
 * Can be created only through its Builder, since the constructor is private. build copies the
 * builder's number into a final field, so later setter calls on the builder do not change a
 * request already built. getJson writes the number as a one-field JSON object.
 */
package com.payu.india.Model.QuickPay;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the saved-options vault to send (or resend) an OTP to a mobile number.
 */
public class GlobalVaultOTPRequest extends V2ApiBase {

    private final String mobileNumber;

    private GlobalVaultOTPRequest(GlobalVaultOTPRequest.Builder builder) {
        this.mobileNumber = builder.mobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so an unset number serialises
            // as an empty object.
            jsonObject.put("mobileNumber", this.mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static class Builder {
        private String mobileNumber;

        public GlobalVaultOTPRequest.Builder setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        public GlobalVaultOTPRequest build() {
            return new GlobalVaultOTPRequest(this);
        }
    }
}
