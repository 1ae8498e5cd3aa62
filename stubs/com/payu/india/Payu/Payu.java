// Stand-in for the gateway SDK's context holder.
package com.payu.india.Payu;

import android.content.Context;

public class Payu {
    private static Context context;

    public static void setInstance(Context c) { context = c.getApplicationContext(); }

    public static Context getContext() { return context; }
}
