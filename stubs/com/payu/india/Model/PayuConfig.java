// Stand-in for the gateway's request config: environment (0 production, 2 test) and the post body in data.
package com.payu.india.Model;

public class PayuConfig {
    public int environment;
    public String data;
    public int fetchSodexoBalanceTimeout;
}
