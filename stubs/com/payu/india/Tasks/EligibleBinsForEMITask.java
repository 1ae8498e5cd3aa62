// Stand-in for the gateway task that calls eligibleBinsForEMI: answered locally by Gateway, delivered on the main thread.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.EligibleBinsForEMIApiListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Gateway;

public class EligibleBinsForEMITask {
    private final EligibleBinsForEMIApiListener listener;

    public EligibleBinsForEMITask(EligibleBinsForEMIApiListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> Gateway.webService(config.data), listener::onEligibleBinsForEMIApiResponse);
    }
}
