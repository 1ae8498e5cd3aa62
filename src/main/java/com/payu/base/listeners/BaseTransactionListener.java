/*
 * Callbacks a checkout host implements: payment outcome, WebView setup, hash generation, screen
 * navigation and retry options, plus the inherited progress and error hooks.
 */
package com.payu.base.listeners;

import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;
import java.util.ArrayList;
import java.util.HashMap;

public interface BaseTransactionListener extends BaseApiListener {

    void onPaymentSuccess(Object payuResponse);

    void onPaymentFailure(Object payuResponse);

    /**
     * Cancel carries no response object, unlike success and failure.
     */
    void onPaymentCancel();

    void setWebViewProperties(WebView webView, Object bank);

    /**
     * The hash arrives later through hashGenerationListener, not as a return value.
     */
    void generateHash(
        HashMap<String, String> valueMap,
        HashGenerationListener hashGenerationListener
    );

    /**
     * Overloaded: advance either by fragment or by payment model.
     */
    void loadNextState(Fragment fragment);

    void loadNextState(PaymentModel paymentModel);

    /**
     * Retry options arrive split into two lists, quick options first and then the remaining ones.
     */
    void loadRetryPaymentOption(
        ArrayList<PaymentMode> quickOptionsListForRetry,
        ArrayList<PaymentMode> moreOptionListForRetry
    );
}
