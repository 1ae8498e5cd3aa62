/*
 * Describes a quick-pay request that is built once through its nested Builder and then turned into
 * a JSON string by getJson. The Builder collects amount, user token, phone, email, request id and
 * request type in any order. build copies them into final fields, so the request cannot change
 * afterwards and later Builder calls do not affect it.
 */
package com.payu.india.Model.QuickPay;

import android.util.Log;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayRequest extends V2ApiBase {

    private final double amount;
    private final String userToken;
    private final String phone;
    private final String email;
    private final String requestId;
    private final String requestType;

    private QuickPayRequest(QuickPayRequest.Builder builder) {

        this.amount = builder.amount;
        this.userToken = builder.userToken;
        this.phone = builder.phone;
        this.email = builder.email;
        this.requestId = builder.requestId;
        this.requestType = builder.requestType;
    }

    @Override
    public String getJson() {
        // Keys go in at a fixed order inside one try block. Android's JSONObject drops a key whose
        // value is null, so any string field that was never set is simply absent from the output.
        JSONObject jsonObject = new JSONObject();
        try {
            // put with a double throws JSONException for NaN or infinity. With amount NaN, the
            // exception skips every later put and is logged, and the method returns "{}". An
            // amount never set on the Builder stays 0.0 and is written as 0.
            jsonObject.put("amount", this.amount);
            jsonObject.put("userToken", this.userToken);
            jsonObject.put("phone", this.phone);
            jsonObject.put("email", this.email);
            jsonObject.put("requestId", this.requestId);
            jsonObject.put("requestType", this.requestType);
        } catch (JSONException e) {
            Log.d("QuickPayRequest", "Exception " + e.getMessage());
        }

        return jsonObject.toString();
    }

    public static class Builder {

        private String email;
        private String requestId;
        private String requestType;
        private String phone;
        private double amount;
        private String userToken;

        public Builder() {

        }

        public QuickPayRequest.Builder setEmail(String email) {

            this.email = email;
            return this;
        }

        public QuickPayRequest.Builder setRequestId(String requestId) {

            this.requestId = requestId;
            return this;
        }

        public QuickPayRequest.Builder setRequestType(String requestType) {

            this.requestType = requestType;
            return this;
        }

        public QuickPayRequest.Builder setPhone(String phone) {

            this.phone = phone;
            return this;
        }

        public QuickPayRequest.Builder setAmount(double amount) {

            this.amount = amount;
            return this;
        }

        public QuickPayRequest.Builder setUserToken(String userToken) {

            this.userToken = userToken;
            return this;
        }

        public QuickPayRequest build() {

            return new QuickPayRequest(this);
        }
    }
}
