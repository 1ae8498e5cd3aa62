/*
 * Fetches payment gateway availability from a server and hands it to a listener. sendRequest
 * starts a ServerRequest with this object as its callback. onResponse then parses the JSON reply
 * into flags and messages and calls onStatusResponse once. Only the UPI, UPI app, UPI gateway and
 * pgws fields are read; every other listener position receives false or an empty string. Nothing
 * reaches the listener when the request reports an error or the reply fails to parse.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayStatus implements ServerResponseListener {

    private String url;
    private HashMap<String, String> params;
    private PaymentGatewayStatusListener listener;
    private Context context;
    private Activity activity;
    private Boolean showDialog;

    public PaymentGatewayStatus(Context context, Activity activity, String url, HashMap<String, String> params,
                                PaymentGatewayStatusListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Each call starts a new request built from the same url and params. The result arrives later
     * through onResponse, not as a return value.
     */
    public void sendRequest() {
        new ServerRequest(context, activity, url, params, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // When the request reports an error, the method returns without calling the listener, so
        // the caller gets no callback at all.
        if (!error) {
            try {
                JSONObject json = new JSONObject(response);

                // These four keys are required: getString throws JSONException when one is
                // missing, which skips the listener call. A flag is true only when the value reads
                // exactly 1, so 0, true or an absent optional key all yield false.
                Boolean is_upi_in_app = json.getString("upi").equals("1");
                Boolean is_ift_in_app = json.getString("upi_apps").equals("1");
                String upi_msg = json.getString("upi_msg");
                String ift_msg = json.getString("upi_app_msg");

                // UPI Gateway STATUS
                Boolean is_upi_gateway = false;
                String upi_gateway_msg = "";
                // The UPI gateway keys are optional and default to false and an empty message when
                // absent.
                if (json.has("upi_gateway")) {
                    is_upi_gateway = json.getString("upi_gateway").equals("1");
                }
                if (json.has("upi_gateway_msg")) {
                    upi_gateway_msg = json.getString("upi_gateway_msg");
                }

                Boolean pgws_is_active, pgws_nb_active, pgws_cc_active, pgws_dc_active, pgws_upi_active, pgws_wallet_active;
                String pgws_msg, pgws_nb_msg, pgws_cc_msg, pgws_dc_msg, pgws_upi_msg, pgws_wallet_msg;
                // Chained assignment sets every pgws flag to false and every pgws message to the
                // empty string before the optional keys are checked.
                pgws_is_active = pgws_nb_active = pgws_cc_active = pgws_dc_active = pgws_upi_active = pgws_wallet_active = false;
                pgws_msg = pgws_nb_msg = pgws_cc_msg = pgws_dc_msg = pgws_upi_msg = pgws_wallet_msg = "";

                if (json.has("pgws_status")) {
                    pgws_is_active = json.getString("pgws_status").equals("1");
                }

                if (json.has("pgws_netbanking")) {
                    pgws_nb_active = json.getString("pgws_netbanking").equals("1");
                }

                // The pgws_card key sets the debit card flag. Credit card has its own key,
                // pgws_credit_card, further down.
                if (json.has("pgws_card")) {
                    pgws_dc_active = json.getString("pgws_card").equals("1");
                }

                if (json.has("pgws_upi")) {
                    pgws_upi_active = json.getString("pgws_upi").equals("1");
                }

                if (json.has("pgws_wallet")) {
                    pgws_wallet_active = json.getString("pgws_wallet").equals("1");
                }

                if (json.has("pgws_credit_card")) {
                    pgws_cc_active = json.getString("pgws_credit_card").equals("1");
                }

                if (json.has("pgws_msg")) {
                    pgws_msg = json.getString("pgws_msg");
                }

                if (json.has("pgws_nb_msg")) {
                    pgws_nb_msg = json.getString("pgws_nb_msg");
                }

                if (json.has("pgws_cc_msg")) {
                    pgws_cc_msg = json.getString("pgws_cc_msg");
                }

                if (json.has("pgws_dc_msg")) {
                    pgws_dc_msg = json.getString("pgws_dc_msg");
                }

                if (json.has("pgws_upi_msg")) {
                    pgws_upi_msg = json.getString("pgws_upi_msg");
                }

                if (json.has("pgws_wallet_msg")) {
                    pgws_wallet_msg = json.getString("pgws_wallet_msg");
                }

                // All other gateways are always reported inactive with empty messages
                listener.onStatusResponse(is_upi_in_app, upi_msg, is_ift_in_app, ift_msg, false, "", false, false,
                        false, false, false, "", "", "", "", "",
                        false, false, "", false, "", false, false, false,
                        false, false, "", "", "", "", "", is_upi_gateway,
                        upi_gateway_msg, false, "", false, false, false, false, false,
                        "", "", "", "", "", false, "", false,
                        "", false, false, false, "", "", pgws_is_active, pgws_msg,
                        pgws_nb_active, pgws_cc_active, pgws_dc_active, pgws_upi_active, pgws_wallet_active, pgws_nb_msg, pgws_cc_msg, pgws_dc_msg,
                        pgws_upi_msg, pgws_wallet_msg, false, "", false, "", false, "",
                        false, "", false, "", false, "", false, "",
                        false, false, false, false, false, false, false);

            } catch (JSONException e) {
                // A malformed reply is only logged, and the listener is not called.
                e.printStackTrace();
            }
        }
    }
}
