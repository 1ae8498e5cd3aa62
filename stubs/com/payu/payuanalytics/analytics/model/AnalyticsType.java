// Stand-in for the analytics library: the kinds of analytics client the factory hands out.
package com.payu.payuanalytics.analytics.model;

public enum AnalyticsType { CLEVERTAP, PAYU_ANALYTICS }
