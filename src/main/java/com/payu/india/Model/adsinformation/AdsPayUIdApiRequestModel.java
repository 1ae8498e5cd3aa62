/*
 * Builds the JSON body for an ads request identified by a payUID value. The fields are collected
 * through the nested Builder and copied once by build, then written by getJson.
 */
package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsPayUIdApiRequestModel extends V2ApiBase {

    private String source;
    private String requestId;
    private String payUID;

    private AdsPayUIdApiRequestModel(Builder builder) {

        this.source = builder.source;
        this.requestId = builder.requestId;
        this.payUID = builder.payUID;
    }

    @Override
    public String getJson() {

        // The three values go out as "source", "payuId" and "requestId", with the payUID field
        // renamed on the way. A value left unset on the Builder is null and is dropped from the
        // object, so with only source set the output has one key.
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

        public AdsPayUIdApiRequestModel.Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public AdsPayUIdApiRequestModel.Builder setRequestId(String requestId) {

            this.requestId = requestId;
            return this;
        }

        public AdsPayUIdApiRequestModel.Builder setPayUID(String payUID) {

            this.payUID = payUID;
            return this;
        }

        public AdsPayUIdApiRequestModel build() {

            return new AdsPayUIdApiRequestModel(this);
        }
    }
}
