/*
 * Posts an empty params map to GET_USER_DATA and, on a decoded reply, writes kyc_status and an
 * optional email into Global.user, creating it if absent; the listener learns the outcome.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Refreshes the customer's profile (KYC status included) into Global.user and reports whether
 * it worked.
 */
public class GetUserData implements ServerResponseListener {
    private final Context context;
    private final Activity activity;
    private final GetUserDataListener listener;
    private final boolean showDialog;

    public GetUserData(Context context, Activity activity, GetUserDataListener listener, boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, URLPaths.GET_USER_DATA, new HashMap<>(), this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            listener.onUserResponse(false);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A User made here holds only what this reply sets.
            if (Global.user == null) {
                Global.user = new User();
            }
            // kyc_status is required: a missing key throws and reports false, leaving the earlier
            // fields as they were.
            Global.user.setKyc_status(jsonObject.getString("kyc_status"));
            // email is optional; without it the old email stays.
            if (jsonObject.has("email")) {
                Global.user.setEmail(jsonObject.getString("email"));
            }
            listener.onUserResponse(true);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUserResponse(false);
        }
    }
}
