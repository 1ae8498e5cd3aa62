// Stand-in for Firebase Performance's URL wrappers (not served here): opens the URL's stream directly, hands connections back unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    /**
     * Nothing is traced, unlike the real wrappers.
     */
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
