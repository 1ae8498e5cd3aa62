/*
 * A one-shot wrapper: the constructor only stores the call, and execute optionally shows a modal
 * progress dialog and queues a Volley POST. Both Volley callbacks dismiss that dialog before
 * routing the result. The body fields are built only when Volley asks for them, so the session
 * fields and saved passwords are read at send time. Every path ends in exactly one listener call.
 */
package com.fennotro.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts params to the backend as form fields data = Global.encrypt(json) and
 * hash = PKDF2Hashing.generateHash(json), where json holds the params plus the session fields.
 * The encrypted reply is decrypted; a ResponseCodes literal is handled here, and the listener
 * gets the plain JSON, or isError = true.
 */
public class ServerRequest {
    private final Context context;
    /**
     * Needed for the dialog, EnterPIN and logout, so it must be non-null when showDialog is true
     * or when a session reply can come back.
     */
    private final Activity activity;
    private final String url;
    private final HashMap<String, String> params;
    private final ServerResponseListener listener;
    private final boolean showDialog;
    /**
     * Created only when showDialog is true and null otherwise, a case dismissDialog allows for.
     */
    private Dialog pd;

    public ServerRequest(Context context, Activity activity, String url, HashMap<String, String> params, ServerResponseListener listener, boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void execute() {
        if (showDialog) {
            pd = new Dialog(activity);
            pd.setContentView(new ProgressBar(activity));
            // The user cannot cancel the dialog; it goes away only when a callback runs.
            pd.setCancelable(false);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.show();
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            dismissDialog();
            onResult(response);
        }, error -> {
            dismissDialog();
            Global.showToast(context, ToastType.ERROR, context.getString(R.string.something_went_wrong));
            // Errors get the generic toast and then the listener with isError true; String.valueOf
            // turns a null message into 'null'.
            listener.onResponse(String.valueOf(error.getMessage()), true);
        }) {
            // Volley reads the form fields through getParams when it builds the body, and that is
            // when getParameters runs.
            @Override
            protected Map<String, String> getParams() {
                return getParameters();
            }
        };
        // A 30 s timeout and zero retries, so a timed-out POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    private void dismissDialog() {
        if (pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onResult(String result) {
        String response = Global.decrypt(result);
        // A body that is not in this app's encrypted form fails to decrypt; the raw body then goes
        // to the listener with isError true.
        if (response == null) {
            Global.showToast(context, ToastType.ERROR, context.getString(R.string.no_response));
            listener.onResponse(result, true);
            return;
        }
        // Each known literal is handled here and then falls through to the final call, with
        // isError true and the literal as the body; only other replies return early with false.
        if (response.equals(ResponseCodes.INVALID_API_KEY.toString()) || response.equals(ResponseCodes.INVALID_HASH.toString())) {
            Global.showToast(context, ToastType.WARNING, context.getString(R.string.invalid_request));
        } else if (response.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
            Global.showToast(context, ToastType.WARNING, context.getString(R.string.something_went_wrong));
        } else if (response.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
            // Only opens EnterPIN; this request is not sent again after the PIN is entered.
            activity.startActivity(new Intent(activity, EnterPIN.class));
        } else if (response.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
            Global.showToast(context, ToastType.WARNING, context.getString(R.string.invalid_password));
            // logout finishes the task's activities, yet the listener below is still called.
            Global.logout(activity);
        } else if (response.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
            Global.showToast(context, ToastType.WARNING, context.getString(R.string.your_account_has_been_deactivated));
            Global.logout(activity);
        } else if (response.equals(ResponseCodes.LOGOUT.toString())) {
            Global.logout(activity);
        } else {
            listener.onResponse(response, false);
            return;
        }
        listener.onResponse(response, true);
    }

    private HashMap<String, String> getParameters() {
        HashMap<String, String> form = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            // The session fields are put after the caller's params, so a caller key with the same
            // name, e.g. customer_id, is replaced.
            data.put("securityToken", BuildConfig.API_KEY);
            data.put("comman_token", Global.TOKEN);
            data.put("customer_id", Global.CUSTOMER_ID);
            data.put("firebase_token", Global.FIREBASE_TOKEN);
            String pass = "";
            SharedPreferences sharedPreferences = context.getSharedPreferences(PreferencesKeys.GOOGLE_LOGIN_PREF, Context.MODE_PRIVATE);
            // A password saved in GOOGLE_LOGIN_PREF wins over one in PREFERENCE_NAME; with
            // neither, an empty password is sent.
            if (sharedPreferences.contains(PreferencesKeys.PASS_KEY)) {
                pass = Global.decrypt(sharedPreferences.getString(PreferencesKeys.PASS_KEY, ""));
            } else {
                SharedPreferences loginPref = context.getSharedPreferences(PreferencesKeys.PREFERENCE_NAME, Context.MODE_PRIVATE);
                if (loginPref.contains(PreferencesKeys.PASSWORD_KEY)) {
                    pass = Global.decrypt(loginPref.getString(PreferencesKeys.PASSWORD_KEY, ""));
                }
            }
            data.put("password", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both form fields come from the JSON text of the same unchanged object.
        form.put("data", Global.encrypt(data.toString()));
        form.put("hash", PKDF2Hashing.generateHash(data.toString()));
        return form;
    }
}
