// Stand-in for the gateway task that calls get_sdk_configuration: answered locally by Gateway, delivered on the main thread.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.ConfigApiListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Gateway;

public class GetConfigTask {
    private final ConfigApiListener listener;

    public GetConfigTask(ConfigApiListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> Gateway.webService(config.data), listener::onConfigApiResponse);
    }
}
