/*
 * Can be created only through its Builder, which collects event and requestId and passes them to
 * the private constructor. getJson writes both under the keys event and requestId. The fields are
 * final, so one request reports exactly one event.
 */
package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.V2ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an event (such as "click") on the ad shown under requestId.
 */
public class AdsImpressionApiRequest extends V2ApiBase {

    private final String event;
    private final String requestId;

    private AdsImpressionApiRequest(AdsImpressionApiRequest.Builder builder) {
        this.event = builder.event;
        this.requestId = builder.requestId;
    }

    @Override
    public String getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An unset value is put as null, which drops its key, so a request built without a
            // requestId carries only event.
            jsonObject.put("event", this.event);
            jsonObject.put("requestId", this.requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static class Builder {
        private String event;
        private String requestId;

        public AdsImpressionApiRequest.Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public AdsImpressionApiRequest.Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public AdsImpressionApiRequest build() {
            return new AdsImpressionApiRequest(this);
        }
    }
}
