/*
 * Lazily creates one shared holder and, on first use, one Volley RequestQueue that every caller
 * reuses.
 */
package com.fennotro.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, built on the application context.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;
    private final Context mCtx;

    private VolleySingleton(Context context) {
        // Only the application context is kept, so an activity passed in is not retained by the
        // long-lived holder.
        mCtx = context.getApplicationContext();
    }

    /**
     * The Context of the first caller builds the instance; later calls ignore their argument.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx);
        }
        return mRequestQueue;
    }
}
