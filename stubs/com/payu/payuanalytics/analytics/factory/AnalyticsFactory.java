// Stand-in for the analytics SDK's factory: gives the in-memory sink of each kind.
package com.payu.payuanalytics.analytics.factory;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

public class AnalyticsFactory {
    public AnalyticsFactory(Context context) { }

    public AnalyticsFactory(Context context, AnalyticsConfig config) { }

    public Object getAnalyticsClass(AnalyticsType type) {
        return type == AnalyticsType.CLEVERTAP ? new ClevertapAnalytics() : new PayUAnalytics();
    }
}
