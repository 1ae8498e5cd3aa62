// Stand-in for the payment browser page: posts payuPostData to postURL (the local payment page) and reports the answer.
package com.payu.custombrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.india.Payu.Gateway;

import org.json.JSONObject;

public class CBFragment extends Fragment {
    CustomBrowserConfig config;
    PayUCustomBrowserCallback callback;
    Bank bank;
    private boolean posted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        if (config.toolBarView != null && config.toolBarView.getParent() == null) page.addView(config.toolBarView);
        TextView text = new TextView(inflater.getContext());
        text.setText("Processing payment…");
        page.addView(text);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No WebView is handed over, unlike the real browser.
        callback.setCBProperties(null, bank);
        if (posted) return;
        posted = true;
        Gateway.async(() -> PaymentPage.post(config.postURL, config.payuPostData), answer -> {
            if (answer == null) {
                callback.onCBErrorReceived(1, "Payment page not reachable");
                return;
            }
            boolean success = "success".equals(status(answer));
            // Both arguments get the same answer; the real browser passes the merchant page's
            // reply second.
            if (success) callback.onPaymentSuccess(answer, answer);
            else callback.onPaymentFailure(answer, answer);
        });
    }

    public void onBackButtonClicked() { bank.showBackButtonDialog(); }

    private static String status(String answer) {
        try { return new JSONObject(answer).optString("status"); } catch (Exception e) { return ""; }
    }
}
