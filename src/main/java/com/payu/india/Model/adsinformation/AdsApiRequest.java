/*
 * Builds the JSON body for an ads request. A Builder gathers a JSON array of sources and a key,
 * and getJson writes them under "source" and "merchantKey".
 */
package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsApiRequest extends V2ApiBase {

    private JSONArray source;
    private String key;

    private AdsApiRequest(Builder builder) {

        this.source= builder.source;
        this.key = builder.key;
    }

    @Override
    public String getJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The array is nested as the same object, so the output shows its contents at the
            // moment getJson runs. A null array or key leaves that entry out of the object.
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

        public AdsApiRequest.Builder setSource(JSONArray source) {
            this.source= source;
            return this;
        }

        public AdsApiRequest.Builder setKey(String key) {

            this.key = key;
            return this;
        }

        public AdsApiRequest build() {

            return new AdsApiRequest(this);
        }
    }
}
