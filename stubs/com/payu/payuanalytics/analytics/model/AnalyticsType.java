// Stand-in for the analytics SDK's kinds of event sink.
package com.payu.payuanalytics.analytics.model;

public enum AnalyticsType { CLEVERTAP, PAYU_ANALYTICS }
