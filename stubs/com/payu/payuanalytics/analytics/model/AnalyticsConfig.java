// Stand-in for the analytics library: the settings a client is built with.
package com.payu.payuanalytics.analytics.model;

public class AnalyticsConfig {
    private String initiatorIdentifier;
    private String ctAccountId;
    private String ctPassCode;

    public String getInitiatorIdentifier() { return initiatorIdentifier; }
    public void setInitiatorIdentifier(String value) { initiatorIdentifier = value; }
    public String getCtAccountId() { return ctAccountId; }
    public void setCtAccountId(String value) { ctAccountId = value; }
    public String getCtPassCode() { return ctPassCode; }
    public void setCtPassCode(String value) { ctPassCode = value; }
}
