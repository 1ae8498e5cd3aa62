/*
 * Builds the JSON body for an ads request from a JSON array of sources and a key, both collected
 * through the nested Builder and copied into the model by build.
 */
package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsApiRequestModel extends V2ApiBase {

    private JSONArray source;
    private String key;

    private AdsApiRequestModel(Builder builder) {

        this.source= builder.source;
        this.key = builder.key;
    }

    @Override
    public String getJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The key field is sent under the name "merchantKey". The source array is nested as
            // the same object, so the output reflects its contents when getJson runs. Null values
            // are left out.
            jsonObject.put("source", this.source);
            jsonObject.put("merchantKey", this.key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static class Builder {
        private JSONArray source;
        private String key;

        public Builder() {
        }

        public AdsApiRequestModel.Builder setSource(JSONArray source) {
            this.source= source;
            return this;
        }

        public AdsApiRequestModel.Builder setKey(String key) {

            this.key = key;
            return this;
        }

        public AdsApiRequestModel build() {

            return new AdsApiRequestModel(this);
        }
    }
}
