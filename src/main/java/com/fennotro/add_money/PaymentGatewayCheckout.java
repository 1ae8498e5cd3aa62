/*
 * Builds the gateway's enforce list from the active-mode flags, asks for an amount in a dialog,
 * then starts the gateway checkout with a fresh instance that acts as the SDK's listener. The SDK
 * calls generateHash for each hash it needs; that call goes through ServerRequest and hands the
 * hash back on success. The result callbacks only show a toast, and no state is kept apart from
 * the activity.
 */
package com.fennotro.add_money;

import android.app.Activity;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.User;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.OrderDetails;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentType;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The payment gateway entry of the add-money menu: asks for the amount and opens the checkout with
 * the gateway's modes that are on. The hashes the checkout needs come from the backend, which
 * keeps the merchant salt.
 */
public class PaymentGatewayCheckout implements PayUCheckoutProListener {

    /**
     * Used for dialogs, strings and toasts, and as both the Context and the Activity of the hash
     * ServerRequest.
     */
    private final Activity activity;

    private PaymentGatewayCheckout(Activity activity) {
        this.activity = activity;
    }

    /**
     * The Boolean flags are unboxed, so none may be null; pgws_msg is shown only when every flag
     * is false.
     */
    public static void askAmount(Activity activity, String pgws_msg, Boolean pgws_nb_active, Boolean pgws_cc_active,
                                 Boolean pgws_dc_active, Boolean pgws_upi_active, Boolean pgws_wallet_active) {
        ArrayList<HashMap<String, String>> enforcePaymentList = new ArrayList<>();
        if (pgws_cc_active || pgws_dc_active) {
            HashMap<String, String> card = enforce(PaymentType.CARD);
            // Both card flags give 'CC|DC', cc alone gives 'CC', and dc alone gives 'DC'.
            card.put("card_type", pgws_cc_active && pgws_dc_active ? "CC|DC" : pgws_cc_active ? "CC" : "DC");
            enforcePaymentList.add(card);
        }
        if (pgws_nb_active) {
            enforcePaymentList.add(enforce(PaymentType.NB));
            // Bank transfers (NEFT/RTGS) go with net banking.
            enforcePaymentList.add(enforce(PaymentType.NEFTRTGS));
        }
        if (pgws_upi_active) enforcePaymentList.add(enforce(PaymentType.UPI));
        if (pgws_wallet_active) enforcePaymentList.add(enforce(PaymentType.WALLET));
        // An empty list would enforce nothing and so offer every mode.
        if (enforcePaymentList.isEmpty()) {
            Global.showToast(activity, ToastType.WARNING, pgws_msg);
            return;
        }

        // Number input with the decimal flag keeps the keyboard to digits and a point; the text is
        // still parsed below.
        EditText txtAmount = new EditText(activity);
        txtAmount.setHint(R.string.enter_amount);
        txtAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_money)
                .setView(txtAmount)
                .setPositiveButton(R.string.proceed, (dialog, which) -> {
                    String amount = txtAmount.getText().toString().trim();
                    double amt;
                    try {
                        // Empty or malformed text such as '.' throws and becomes 0.0, so it gets
                        // the same warning as a zero or negative amount.
                        amt = Double.parseDouble(amount);
                    } catch (Exception e) {
                        amt = 0.0;
                    }
                    if (amt <= 0) {
                        Global.showToast(activity, ToastType.WARNING, activity.getString(R.string.please_enter_amount));
                    } else {
                        // The trimmed text, not the parsed double, is passed on as the amount, so
                        // '100.50' reaches the gateway exactly as typed.
                        new PaymentGatewayCheckout(activity).startPayment(amount, enforcePaymentList);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Builds one enforce entry keyed payment_type with the enum constant's name; askAmount adds
     * card_type to the card entry.
     */
    private static HashMap<String, String> enforce(PaymentType type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("payment_type", type.name());
        return map;
    }

    private void startPayment(String amount, ArrayList<HashMap<String, String>> enforcePaymentList) {
        // Global.user must be set before a payment starts, because its fields fill the payer
        // details.
        User user = Global.user;
        // The id is 'FN' plus the current time in milliseconds, e.g. FN123456789 for time
        // 123456789.
        String transactionId = "FN" + System.currentTimeMillis();
        HashMap<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("merchantAccessKey", BuildConfig.MERCHANT_ACCESS_KEY);
        PayUPaymentParams params = new PayUPaymentParams.Builder()
                .setKey(BuildConfig.MERCHANT_KEY)
                .setAmount(amount)
                .setTransactionId(transactionId)
                .setProductInfo(activity.getString(R.string.add_money))
                .setFirstName(user.getFname())
                .setEmail(user.getEmail())
                .setPhone(user.getMobile())
                .setUserCredential(BuildConfig.MERCHANT_KEY + ":" + user.getMobile())
                .setUserToken(user.getId())
                .setAdditionalParams(additionalParams)
                .setSurl(URLPaths.PAYMENT_GATEWAY_SUCCESS)
                .setFurl(URLPaths.PAYMENT_GATEWAY_FAILURE)
                .build();

        PayUCheckoutProConfig config = new PayUCheckoutProConfig();
        config.setMerchantName(activity.getString(R.string.app_name));
        config.setEnforcePaymentList(enforcePaymentList);
        ArrayList<OrderDetails> cartDetails = new ArrayList<>();
        // The cart shows one line: the add-money title with the same amount string.
        cartDetails.add(new OrderDetails(activity.getString(R.string.add_money), amount));
        config.setCartDetails(cartDetails);

        // This object is the listener, so the gateway's callbacks below run against the same
        // activity.
        SdkUiInitializer.INSTANCE.startPayment(activity, new PayUbizApiLayer(activity, params, config), this);
    }

    @Override
    public void generateHash(HashMap<String, String> map, PayUHashGenerationListener hashGenerationListener) {
        String hashName = map.get("hashName");
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("hash_name", hashName);
        jsonParams.put("hash_string", map.get("hashString"));
        new ServerRequest(activity, activity, URLPaths.PAYMENT_GATEWAY_HASH, jsonParams, (response, isError) -> {
            // ServerRequest has already shown a toast on error, so nothing more is done and the
            // listener gets no hash.
            if (isError) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    HashMap<String, String> hash = new HashMap<>();
                    hash.put(hashName, jsonObject.getString("hash"));
                    // Only a status of '1' reaches the SDK's listener; any other status, or a
                    // reply that fails to parse, leaves it uncalled.
                    hashGenerationListener.onHashGenerated(hash);
                } else {
                    Global.showToast(activity, ToastType.WARNING, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, false).execute();
    }

    @Override
    public void onPaymentSuccess(Object response) {
        Global.showToast(activity, ToastType.SUCCESS, activity.getString(R.string.payment_successful));
    }

    @Override
    public void onPaymentFailure(Object response) {
        Global.showToast(activity, ToastType.ERROR, activity.getString(R.string.payment_failed));
    }

    @Override
    public void onPaymentCancel(boolean isTxnInitiated) {
        Global.showToast(activity, ToastType.WARNING, activity.getString(R.string.payment_cancelled));
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        Global.showToast(activity, ToastType.ERROR, errorResponse.getErrorMessage());
    }

    @Override
    public void setWebViewProperties(WebView webView, Object bank) {
    }
}
