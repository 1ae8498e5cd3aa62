/*
 * Builds the JSON body for an ads request tied to a payUID value. The Builder takes source,
 * request id and payUID in any order, and build copies them into the request that getJson
 * serializes.
 */
package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsPayUIdApiRequest extends V2ApiBase {

    private String source;
    private String requestId;
    private String payUID;

    private AdsPayUIdApiRequest(Builder builder) {

        this.source = builder.source;
        this.requestId = builder.requestId;
        this.payUID = builder.payUID;
    }

    @Override
    public String getJson() {

        // Unlike the array-based ads requests, source here is a single string. The payUID field is
        // written under the key "payuId". Any field that is still null is omitted by Android's
        // JSONObject, so a Builder with nothing set yields "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", this.source);
            jsonObject.put("payuId", this.payUID);
            jsonObject.put("requestId", this.requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static class Builder {

        private String requestId;
        private String source;
        private String payUID;

        public Builder() {

        }

        public AdsPayUIdApiRequest.Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public AdsPayUIdApiRequest.Builder setRequestId(String requestId) {

            this.requestId = requestId;
            return this;
        }

        public AdsPayUIdApiRequest.Builder setPayUID(String payUID) {

            this.payUID = payUID;
            return this;
        }

        public AdsPayUIdApiRequest build() {

            return new AdsPayUIdApiRequest(this);
        }
    }
}
