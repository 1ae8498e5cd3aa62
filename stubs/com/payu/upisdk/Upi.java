// Stand-in for the UPI SDK's command call: validateVPA answered from the data file's VPA list after the hash check.
package com.payu.upisdk;

import android.app.Activity;

import com.payu.india.Payu.Gateway;
import com.payu.upisdk.callbacks.PayUUPICallback;

import org.json.JSONObject;

import java.util.Map;

public class Upi {
    private static final Upi INSTANCE = new Upi();

    public static Upi getInstance() { return INSTANCE; }

    public void getCommandResponse(Activity activity, String postData, PayUUPICallback callback) {
        Map<String, String> f = Gateway.parseForm(postData);
        Gateway.async(() -> answer(f), json -> callback.onCommandResponse(json, String.valueOf(f.get("command"))));
    }

    private static String answer(Map<String, String> f) {
        try {
            if (!Gateway.setting("merchant.key").equals(f.get("key"))
                    || !Gateway.hashOf(f.get("key") + "|" + f.get("command") + "|" + f.get("var1") + "|").equals(f.get("hash")))
                return new JSONObject().put("status", "failure").put("msg", "Invalid Hash").toString();
            JSONObject vpa = Gateway.data().getJSONObject("vpas").optJSONObject(String.valueOf(f.get("var1")));
            JSONObject r = new JSONObject().put("status", "success").put("vpa", f.get("var1")).put("isVPAValid", vpa == null ? 0 : 1);
            if (vpa != null) r.put("payerAccountName", vpa.optString("name")).put("isAutoPayVPAValid", vpa.optBoolean("autoPay") ? 1 : 0);
            return r.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
