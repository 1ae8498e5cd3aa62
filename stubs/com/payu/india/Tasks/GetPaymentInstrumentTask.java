// Stand-in for the gateway task that calls get_checkout_details: answered locally by Gateway, delivered on the main thread.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.CheckoutDetailsListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Gateway;

public class GetPaymentInstrumentTask {
    private final CheckoutDetailsListener listener;

    public GetPaymentInstrumentTask(CheckoutDetailsListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> Gateway.webService(config.data), listener::onCheckoutDetailsResponse);
    }
}
