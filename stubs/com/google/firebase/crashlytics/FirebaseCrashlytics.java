// Stand-in for Firebase Crashlytics (not served here): keeps the user id, keys and log lines in memory and prints recorded exceptions.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId = "";
    private final Map<String, String> keys = new HashMap<>();
    private final List<String> logs = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        // Only printed, without the custom keys; the real call queues a non-fatal report.
        System.err.println("Crashlytics (user " + userId + "): " + throwable + " after " + logs);
    }
}
