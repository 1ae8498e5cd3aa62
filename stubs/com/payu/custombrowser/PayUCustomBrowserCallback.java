// Stand-in for the payment browser's callback to the checkout.
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

/**
 * The library's is a class whose callbacks are optional.
 */
public interface PayUCustomBrowserCallback {
    void onPaymentSuccess(String payuResponse, String merchantResponse);
    void onPaymentFailure(String payuResponse, String merchantResponse);
    void onPaymentTerminate();
    void onCBErrorReceived(int code, String errormsg);
    void setCBProperties(WebView webview, Bank payUCustomBrowser);
    void onBackButton(AlertDialog.Builder alertDialogBuilder);
    void onBackApprove();
}
