/*
 * Holds the request details until sendRequest, then acts as its own ServerRequest listener and
 * reads the reply's status, passing the url on or showing the message.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the backend for the PAN application URL; status "1" hands the url to the listener,
 * any other status shows the server's message.
 */
public class GetPanUrl implements ServerResponseListener {
    private final Context context;
    private final Activity activity;
    private final String url;
    private final HashMap<String, String> params;
    private final GetPanUrlListener listener;
    /**
     * Whether ServerRequest shows its modal progress dialog while waiting.
     */
    private final boolean showDialog;

    public GetPanUrl(Context context, Activity activity, String url, HashMap<String, String> params, GetPanUrlListener listener, boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On error ServerRequest has already shown a toast, so the listener is not called at all.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    listener.onPanUrlResponse(jsonObject.getString("url"));
                } else {
                    Global.showToast(context, ToastType.ERROR, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
