/*
 * Shows an add-money dialog with two fixed choices and, on a tap, either opens a gateway screen or
 * explains why it is closed. The tapped row's index picks the branch. The matching Boolean flag
 * decides whether the flow starts, and the matching message string is shown as a warning toast
 * when it does not. The UPI gateway branch hands its flags to TezGatewayPayment1 as Intent extras.
 * The payment gateway branch passes its own flags and message to PaymentGatewayCheckout.askAmount.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.R;
import com.fennotro.add_money.PaymentGatewayCheckout;
import com.fennotro.add_money.tez_gateway.TezGatewayPayment1;

/**
 * The add-money menu, built from the gateway status reply: one entry per live gateway. An entry
 * whose gateway is off shows the server's message for it instead of opening anything.
 */
public class ShowAddMoneyDialog {

    /**
     * Same parameters, in the same order, as PaymentGatewayStatusListener.onStatusResponse. Only the
     * UPI, UPI-apps, UPI-gateway and payment-gateway values are live; the others are always off.
     */
    public static void showAddMoneyMenu(Context context,
                                        Boolean is_upi_in_app, String upi_msg, Boolean is_ift_in_app, String ift_msg,
                                        Boolean is_phonepe_active, String phonepe_msg, Boolean is_icici_custom,
                                        Boolean is_icici_intent, Boolean is_icici_qr, Boolean is_icici_vpa,
                                        Boolean is_icici_credit_card, String icici_msg, String icici_intent_msg,
                                        String icici_qr_msg, String icici_vpa_msg, String icici_credit_card_msg,
                                        Boolean is_phonepe_custom, Boolean is_phonepe_intent, String phonepe_custom_msg,
                                        Boolean is_rzp_active, String rzp_msg, Boolean is_rzp_credit_card,
                                        Boolean is_rzp_debit_card, Boolean is_rzp_netbanking, Boolean is_rzp_upi_apps,
                                        Boolean is_rzp_wallet, String rzp_nb_msg, String rzp_cc_msg, String rzp_dc_msg,
                                        String rzp_upi_msg, String rzp_wallet_msg, Boolean is_upi_gateway,
                                        String upi_gateway_msg, Boolean is_cashfree_active, String cashfree_msg,
                                        Boolean is_cf_credit_card, Boolean is_cf_debit_card, Boolean is_cf_netbanking,
                                        Boolean is_cf_upi_apps, Boolean is_cf_wallet, String cf_nb_msg, String cf_cc_msg,
                                        String cf_dc_msg, String cf_upi_msg, String cf_wallet_msg, Boolean is_hdfc_custom,
                                        String hdfc_msg, Boolean is_payment_link, String payment_link_msg,
                                        Boolean is_hdfc_intent, Boolean is_qpay, Boolean is_hdfc_netbanking,
                                        String hdfc_intent_msg, String qpay_msg, Boolean pgws_is_active, String pgws_msg,
                                        Boolean pgws_nb_active, Boolean pgws_cc_active, Boolean pgws_dc_active,
                                        Boolean pgws_upi_active, Boolean pgws_wallet_active, String pgws_nb_msg,
                                        String pgws_cc_msg, String pgws_dc_msg, String pgws_upi_msg, String pgws_wallet_msg,
                                        Boolean is_abc_active, String abc_msg, Boolean is_abc_intent, String abc_intent_msg,
                                        Boolean is_abc_qr, String abc_qr_msg, Boolean is_abc_link, String abc_link_msg,
                                        Boolean is_ewm_active, String ewm_msg, Boolean is_ewm_qr, String ewm_qr_msg,
                                        Boolean is_ewm_link, String ewm_link_msg, Boolean is_ewm_intent, Boolean is_ewm_custom,
                                        Boolean is_abc_app, Boolean is_abc_custom, Boolean is_smart_app, Boolean is_device_bind,
                                        Boolean is_intent_vpa) {
        // Row order is the contract with the click handler below: index 0 is the UPI gateway and
        // index 1 the payment gateway, so reordering this array means swapping the branches too.
        String[] entries = {
                context.getResources().getString(R.string.upi_gateway),
                context.getResources().getString(R.string.payment_gateway)
        };

        // Built and shown in one chain; the method keeps no reference to the dialog and returns
        // nothing.
        new AlertDialog.Builder(context)
                .setTitle(R.string.add_money)
                .setItems(entries, (dialog, which) -> {
                    // Closing first means every tap, including one on a switched-off gateway, ends
                    // the menu; the user has to reopen it to try the other entry.
                    dialog.dismiss();
                    if (which == 0) {
                        // The flags are Boolean objects unboxed here, so is_upi_gateway, and
                        // pgws_is_active below, have to be non-null by the time a row is tapped.
                        if (is_upi_gateway) {
                            // The QR button follows the UPI flag, the app buttons the UPI-apps flag.
                            Intent intent = new Intent(context, TezGatewayPayment1.class);
                            // The six app keys that follow all get is_ift_in_app, so no single app
                            // can be switched on alone from this menu.
                            intent.putExtra("show_qr", is_upi_in_app);
                            intent.putExtra("gpay_app", is_ift_in_app);
                            intent.putExtra("paytm_app", is_ift_in_app);
                            intent.putExtra("bhim_app", is_ift_in_app);
                            intent.putExtra("phonepe_app", is_ift_in_app);
                            intent.putExtra("cred_app", is_ift_in_app);
                            intent.putExtra("amazon_app", is_ift_in_app);
                            context.startActivity(intent);
                        } else {
                            // When the UPI gateway is off, upi_gateway_msg is the only feedback
                            // and no screen is opened.
                            Global.showToast(context, ToastType.WARNING, upi_gateway_msg);
                        }
                    } else if (pgws_is_active) {
                        // The cast requires context to be an Activity; the dialog itself accepts
                        // any Context, but tapping this row with a non-Activity context throws
                        // ClassCastException. pgws_msg is passed on together with the five method
                        // flags.
                        PaymentGatewayCheckout.askAmount((Activity) context, pgws_msg, pgws_nb_active, pgws_cc_active,
                                pgws_dc_active, pgws_upi_active, pgws_wallet_active);
                    } else {
                        // The same pgws_msg that askAmount receives when the gateway is live
                        // becomes the warning text when it is off.
                        Global.showToast(context, ToastType.WARNING, pgws_msg);
                    }
                })
                .show();
    }
}
