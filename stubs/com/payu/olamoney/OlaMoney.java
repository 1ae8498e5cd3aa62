// Stand-in for the Ola Money SDK's eligibility check: the mobile must be an Ola Money user in the data file and the hash valid.
package com.payu.olamoney;

import android.app.Activity;

import com.payu.india.Payu.Gateway;
import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.PayUOlaMoneyParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class OlaMoney {
    public void checkForPaymentAvailability(Activity activity, OlaMoneyCallback callback, PayUOlaMoneyParams params) {
        Gateway.async(() -> {
            try {
                String var1 = new JSONObject().put("amount", params.amount).put("txnid", params.txnId)
                        .put("mobile_number", params.mobile).put("first_name", params.firstName).put("bankCode", "OLAM")
                        .put("email", "").put("last_name", "").toString();
                if (!Gateway.hashOf(params.merchantKey + "|get_eligible_payment_options|" + var1 + "|").equals(params.hash)) return "Invalid Hash";
                JSONArray users = Gateway.data().optJSONArray("olaMoneyUsers");
                for (int i = 0; users != null && i < users.length(); i++) if (users.optString(i).equals(params.mobile)) return null;
                return "No Ola Money account";
            } catch (Exception e) {
                return e.getMessage();
            }
        }, error -> {
            if (error == null) callback.onPaymentInitialisationSuccess();
            else callback.onPaymentInitialisationFailure(5, error);
        });
    }
}
