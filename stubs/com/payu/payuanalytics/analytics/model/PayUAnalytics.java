// Stand-in for the analytics library's log client: events are written to the log, nothing is sent.
package com.payu.payuanalytics.analytics.model;

import android.util.Log;

public class PayUAnalytics {
    public void log(String event) {
        Log.d("Analytics", event);
    }
}
