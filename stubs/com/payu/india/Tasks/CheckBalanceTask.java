// Stand-in for the gateway task that calls check_balance: answered locally by Gateway, delivered on the main thread.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.CheckBalanceListener;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.Gateway;

public class CheckBalanceTask {
    private final CheckBalanceListener listener;

    public CheckBalanceTask(CheckBalanceListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> Gateway.webService(config.data), listener::onCheckBalanceResponse);
    }
}
