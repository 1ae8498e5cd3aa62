/*
 * Logs the failed url with the error, then maps the error class to one string resource and shows
 * it as an error toast.
 */
package com.fennotro.data;

import android.app.Activity;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.R;

/**
 * Turns a Volley transport error into an error toast.
 */
public class ErrorMessage {

    public static void displayErrorMessage(Activity activity, VolleyError error, String url) {
        Log.e("ErrorMessage", url + ": " + error);
        int message;
        if (error instanceof TimeoutError) {
            message = R.string.request_timed_out;
        } else if (error instanceof NoConnectionError) {
            message = R.string.no_internet_connection;
        } else {
            message = R.string.something_went_wrong;
        }
        Global.showToast(activity, ToastType.ERROR, activity.getResources().getString(message));
    }
}
