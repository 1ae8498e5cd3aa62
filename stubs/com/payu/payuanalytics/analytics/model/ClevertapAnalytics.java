// Stand-in for the marketing-analytics sink: keeps the logged events in memory.
package com.payu.payuanalytics.analytics.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClevertapAnalytics {
    public static final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    public void log(Map<String, ?> event) { events.add(new HashMap<>(event)); }
}
