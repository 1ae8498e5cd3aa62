// Stand-in for the analytics library's event client: events are written to the log, nothing is sent.
package com.payu.payuanalytics.analytics.model;

import android.util.Log;
import java.util.HashMap;

public class ClevertapAnalytics {
    public void log(HashMap<String, Object> event) {
        Log.d("Analytics", String.valueOf(event));
    }
}
