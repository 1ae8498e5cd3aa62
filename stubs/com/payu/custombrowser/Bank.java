// Stand-in for the payment browser handle the checkout keeps for back presses: asks before cancelling.
package com.payu.custombrowser;

import android.app.Activity;
import android.app.AlertDialog;

public class Bank {
    private final Activity activity;
    private final PayUCustomBrowserCallback callback;
    private final boolean noDialog;

    Bank(Activity activity, PayUCustomBrowserCallback callback, boolean noDialog) {
        this.activity = activity;
        this.callback = callback;
        this.noDialog = noDialog;
    }

    public void showBackButtonDialog() {
        if (noDialog || activity == null) {
            callback.onBackButton(null);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Do you really want to cancel the transaction?")
                .setPositiveButton("Yes", (d, w) -> callback.onBackApprove())
                .setNegativeButton("No", (d, w) -> d.dismiss());
        callback.onBackButton(builder);
        builder.show();
    }
}
