// Stand-in for the gateway task that calls getBinInfo: answered locally by Gateway, delivered on the main thread.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.BinInfoApiListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Gateway;

public class BinInfoTask {
    private final BinInfoApiListener listener;

    public BinInfoTask(BinInfoApiListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> Gateway.webService(config.data), listener::onBinInfoApiResponse);
    }
}
