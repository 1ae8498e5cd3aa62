// Stand-in for the gateway's analytics sink: keeps the logged JSON events in memory.
package com.payu.payuanalytics.analytics.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayUAnalytics {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public void log(String json) { events.add(json); }
}
