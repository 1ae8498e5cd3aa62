// Stand-in for the base of the gateway's signed JSON requests.
package com.payu.paymentparamhelper;

public abstract class V2ApiBase {
    public abstract String getJson();
}
