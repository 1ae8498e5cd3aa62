// Stand-in for the gateway task that calls delete_payment_instrument: answered locally by Gateway, delivered on the main thread.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.DeleteTokenisedCardApiListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Gateway;

public class DeleteTokenisedCardTask {
    private final DeleteTokenisedCardApiListener listener;

    public DeleteTokenisedCardTask(DeleteTokenisedCardApiListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> Gateway.webService(config.data), listener::onDeleteTokenisedCardResponse);
    }
}
