// Stand-in for the analytics SDK's settings.
package com.payu.payuanalytics.analytics.model;

public class AnalyticsConfig {
    public String initiatorIdentifier, ctAccountId, ctPassCode;
}
