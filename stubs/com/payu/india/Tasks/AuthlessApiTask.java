// Stand-in for the saved-options vault OTP calls: OTPs and user tokens of the data file's vault users, sessions by uuid.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.GlobalVaultListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest;
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest;
import com.payu.india.Payu.Gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthlessApiTask {
    private static final Map<String, int[]> attempts = new HashMap<>(); // uuid -> {resends, wrong OTPs}
    private static final Map<String, String> mobiles = new HashMap<>(); // uuid -> mobile

    /**
     * The config is ignored in this stub, so no environment is chosen and no request leaves the
     * device. The PayU SDK uses the config's environment to choose the server it calls.
     */
    public AuthlessApiTask(PayuConfig config) { }

    static JSONObject vaultUser(String mobile) {
        JSONArray vault = Gateway.data().optJSONArray("vault");
        for (int i = 0; mobile != null && vault != null && i < vault.length(); i++)
            if (mobile.equals(vault.optJSONObject(i).optString("mobile"))) return vault.optJSONObject(i);
        return null;
    }

    public void globalVaultSendOTP(GlobalVaultOTPRequest request, GlobalVaultListener listener) {
        Gateway.async(() -> send(request.getMobileNumber()), listener::onQuickPayResponse);
    }

    public void globalVaultResendOTP(GlobalVaultOTPRequest request, HashMap<String, String> params, GlobalVaultListener listener) {
        Gateway.async(() -> {
            synchronized (attempts) {
                int[] a = attempts.get(params.get("uuid"));
                if (a == null) return Gateway.error(108, "Session expired, request a new OTP");
                if (++a[0] > 2) return Gateway.error(103, "Resend limit reached");
                return Gateway.status(new PayuResponse(), true, 10, params.get("uuid"));
            }
        }, listener::onQuickPayResponse);
    }

    public void globalVaultVerifyOTP(GlobalVaultVerifyOTPRequest request, GlobalVaultListener listener) {
        Gateway.async(() -> {
            synchronized (attempts) {
                int[] a = attempts.get(request.getUuid());
                JSONObject user = vaultUser(request.getMobileNumber());
                if (a == null || user == null || !request.getMobileNumber().equals(mobiles.get(request.getUuid())))
                    return Gateway.error(112, "Session expired, request a new OTP");
                if (a[1] >= 3) return Gateway.error(107, "Too many wrong attempts");
                if (!user.optString("otp").equals(request.getOtp())) {
                    a[1]++;
                    return Gateway.error(a[1] >= 3 ? 107 : 106, "Incorrect OTP");
                }
                attempts.remove(request.getUuid());
                return Gateway.status(new PayuResponse(), true, 11, user.optString("userToken"));
            }
        }, listener::onQuickPayResponse);
    }

    private static PayuResponse send(String mobile) {
        if (vaultUser(mobile) == null) return Gateway.error(104, "No saved payment options for this number");
        String uuid = UUID.randomUUID().toString();
        synchronized (attempts) {
            attempts.put(uuid, new int[2]);
            mobiles.put(uuid, mobile);
        }
        return Gateway.status(new PayuResponse(), true, 10, uuid);
    }
}
